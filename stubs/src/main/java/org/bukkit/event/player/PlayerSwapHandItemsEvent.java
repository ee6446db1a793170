// Stand-in for the Paper server API: a player swaps the items of the two hands.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends CancellableEvent {
    private final Player player;
    private final ItemStack mainHandItem;
    private final ItemStack offHandItem;

    /** mainHandItem and offHandItem are the items that each hand holds after the swap. */
    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
        this.player = player;
        this.mainHandItem = mainHandItem;
        this.offHandItem = offHandItem;
    }

    public Player getPlayer() { return player; }

    public ItemStack getMainHandItem() { return mainHandItem; }

    public ItemStack getOffHandItem() { return offHandItem; }
}
