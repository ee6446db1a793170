// Stand-in for the Paper server API: the result of an anvil is worked out.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    public PrepareAnvilEvent(InventoryView view, ItemStack result) { super(view, result); }

    @Override
    public AnvilInventory getInventory() { return (AnvilInventory) super.getInventory(); }
}
