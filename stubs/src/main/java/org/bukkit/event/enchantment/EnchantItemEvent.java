// Stand-in for the Paper server API: a player enchants an item at an enchanting table.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends CancellableEvent {
    private final Player enchanter;
    private final ItemStack item;
    private final int expLevelCost;

    public EnchantItemEvent(Player enchanter, ItemStack item, int expLevelCost) {
        this.enchanter = enchanter;
        this.item = item;
        this.expLevelCost = expLevelCost;
    }

    public Player getEnchanter() { return enchanter; }

    public ItemStack getItem() { return item; }

    public int getExpLevelCost() { return expLevelCost; }
}
