// Stand-in for the Paper server API: the static entry point to the one running server.
package org.bukkit;

import java.util.Collection;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static void setServer(Server s) { server = s; }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    /** A chest inventory; the stand-in keeps no holder. */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(org.bukkit.event.inventory.InventoryType.CHEST, size, title);
    }
}
