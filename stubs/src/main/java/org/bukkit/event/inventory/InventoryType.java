// Stand-in for the Paper server API: the kinds of inventory.
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, PLAYER, ANVIL, GRINDSTONE, ENCHANTING, MERCHANT }
