// Stand-in for the Paper server API: the result of a grindstone is worked out.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareGrindstoneEvent extends PrepareInventoryResultEvent {
    public PrepareGrindstoneEvent(InventoryView view, ItemStack result) { super(view, result); }
}
