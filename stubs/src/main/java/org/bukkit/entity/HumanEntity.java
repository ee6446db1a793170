// Stand-in for the Paper server API: a human with an inventory and an open inventory view.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private InventoryView openView;
    private boolean blocking;

    public HumanEntity(EntityType type, Location location) { super(type, location); }

    public PlayerInventory getInventory() { return inventory(); }

    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent fires, unlike Paper, where a cancelled open leaves the view closed
        // and gives null.
        openView = new InventoryView(inventory, getInventory(), this, inventory.getTitle());
        return openView;
    }

    public InventoryView getOpenInventory() { return openView; }

    /** Closes the open view, firing InventoryCloseEvent. */
    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    public boolean isBlocking() { return blocking; }

    public void setBlocking(boolean blocking) { this.blocking = blocking; }
}
