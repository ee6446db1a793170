// Stand-in for the Paper server API: a piece of a player's armour changes.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerArmorChangeEvent extends Event {
    private final Player player;

    public PlayerArmorChangeEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
