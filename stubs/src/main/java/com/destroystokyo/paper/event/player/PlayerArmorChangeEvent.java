// Stand-in for the Paper server API: a piece of a player's armour changes.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorChangeEvent extends Event {
    private final Player player;
    private final ItemStack oldItem;
    private final ItemStack newItem;

    public PlayerArmorChangeEvent(Player player, ItemStack oldItem, ItemStack newItem) {
        this.player = player;
        this.oldItem = oldItem;
        this.newItem = newItem;
    }

    public Player getPlayer() { return player; }

    public ItemStack getOldItem() { return oldItem; }

    public ItemStack getNewItem() { return newItem; }
}
