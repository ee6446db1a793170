package com.garsanix.superEnchants.items

import com.garsanix.superEnchants.util.NamespacedKeys
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.persistence.PersistentDataType

/**
 * Reads custom enchantments from items' PersistentDataContainers.
 * Always reads fresh from PDC.
 */
object EnchantReader {

    /**
     * Reads all custom enchantments from an item's PDC.
     * Returns a map of enchant ID → level.
     */
    fun readEnchants(item: ItemStack?): Map<String, Int> {
        // Items without meta carry no PDC, so they have no custom enchants.
        if (item == null || !item.hasItemMeta()) return emptyMap()

        val pdc = item.itemMeta?.persistentDataContainer ?: return emptyMap()
        val container = pdc.get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER)
            ?: return emptyMap()

        return readFromContainer(container)
    }

    /**
     * Reads all custom enchantments from a PersistentDataContainer directly.
     * Useful when you have the PDC but not the ItemStack.
     */
    fun readEnchantsFromPDC(pdc: PersistentDataContainer): Map<String, Int> {
        val container = pdc.get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER)
            ?: return emptyMap()
        return readFromContainer(container)
    }

    /**
     * Aggregates custom enchant levels from all armor slots.
     * If multiple pieces share the same enchant, takes the highest level.
     */
    fun readArmorEnchants(player: Player): Map<String, Int> {
        val result = mutableMapOf<String, Int>()

        // Empty armor slots may be null. readEnchants returns an empty map for them.
        for (armor in player.inventory.armorContents) {
            val enchants = readEnchants(armor)
            for ((id, level) in enchants) {
                // Example: a helmet at level 2 and boots at level 3 give 3. Because the default is
                // 0, a stored entry is never below 0.
                result[id] = maxOf(result.getOrDefault(id, 0), level)
            }
        }

        return result
    }

    /**
     * Aggregates custom enchant levels from armor + main hand + off hand.
     * Takes the highest level when multiple items share the same enchant.
     */
    fun readAllEquipmentEnchants(player: Player): Map<String, Int> {
        val result = mutableMapOf<String, Int>()

        // Armor
        for (armor in player.inventory.armorContents) {
            for ((id, level) in readEnchants(armor)) {
                result[id] = maxOf(result.getOrDefault(id, 0), level)
            }
        }

        // Hands
        for (item in listOf(player.inventory.itemInMainHand, player.inventory.itemInOffHand)) {
            // Hand items are merged the same way as armor, so the highest level across all slots
            // wins.
            for ((id, level) in readEnchants(item)) {
                result[id] = maxOf(result.getOrDefault(id, 0), level)
            }
        }

        return result
    }

    /**
     * Gets the level of a specific custom enchant on an item.
     * Returns 0 if not present.
     */
    fun getEnchantLevel(item: ItemStack?, enchantId: String): Int {
        if (item == null || !item.hasItemMeta()) return 0

        val pdc = item.itemMeta?.persistentDataContainer ?: return 0
        val container = pdc.get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER)
            ?: return 0

        // A missing entry counts as level 0.
        return container.get(NamespacedKeys.enchantKey(enchantId), PersistentDataType.INTEGER) ?: 0
    }

    /**
     * Checks if an item has a specific custom enchant.
     */
    fun hasEnchant(item: ItemStack?, enchantId: String): Boolean {
        // Levels of 0 or below count as absent.
        return getEnchantLevel(item, enchantId) > 0
    }

    private fun readFromContainer(container: PersistentDataContainer): Map<String, Int> {
        val result = mutableMapOf<String, Int>()

        // Each integer entry in the container is keyed by the enchant's key
        for (key in container.keys) {
            val level = container.get(key, PersistentDataType.INTEGER) ?: continue
            // The map key is only the key part of the NamespacedKey. The namespace is dropped.
            result[key.key] = level
        }

        return result
    }
}
