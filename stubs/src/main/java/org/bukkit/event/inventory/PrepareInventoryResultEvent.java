// Stand-in for the Paper server API: the server works out the result slot (slot 2) of an anvil or
// grindstone; the result is read from and written to that slot.
package org.bukkit.event.inventory;

import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareInventoryResultEvent extends Event {
    private final InventoryView view;

    public PrepareInventoryResultEvent(InventoryView view, ItemStack result) {
        this.view = view;
        setResult(result);
    }

    public Inventory getInventory() { return view.getTopInventory(); }

    public List<HumanEntity> getViewers() { return List.of(view.getPlayer()); }

    public ItemStack getResult() { return view.getTopInventory().getItem(2); }

    public void setResult(ItemStack result) { view.getTopInventory().setItem(2, result); }
}
