// Stand-in for the Paper server API: loot is generated for a container.
package org.bukkit.event.world;

import java.util.List;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Holds a container's holder and its loot list, returned as given.
 */
public class LootGenerateEvent extends CancellableEvent {
    private final InventoryHolder inventoryHolder;
    private final List<ItemStack> loot;

    public LootGenerateEvent(InventoryHolder inventoryHolder, List<ItemStack> loot) {
        this.inventoryHolder = inventoryHolder;
        this.loot = loot;
    }

    public InventoryHolder getInventoryHolder() { return inventoryHolder; }

    public List<ItemStack> getLoot() { return loot; }
}
