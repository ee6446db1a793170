// Stand-in for the Paper server API: an anvil's two inputs (slots 0, 1) and result (slot 2).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;

public class AnvilInventory extends Inventory {
    private int repairCost;

    public AnvilInventory() { super(InventoryType.ANVIL, 3, Component.text("Repair & Name")); }

    public int getRepairCost() { return repairCost; }

    public void setRepairCost(int cost) { repairCost = cost; }
}
