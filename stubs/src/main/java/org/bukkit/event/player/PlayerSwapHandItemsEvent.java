// Stand-in for the Paper server API: a player swaps the items of the two hands.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends CancellableEvent {
    private final Player player;
    private final ItemStack offHandItem;

    /** offHandItem is the item that the off hand holds after the swap. */
    public PlayerSwapHandItemsEvent(Player player, ItemStack offHandItem) {
        this.player = player;
        this.offHandItem = offHandItem;
    }

    public Player getPlayer() { return player; }

    public ItemStack getOffHandItem() { return offHandItem; }
}
