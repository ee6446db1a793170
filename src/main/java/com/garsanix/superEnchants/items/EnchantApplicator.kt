package com.garsanix.superEnchants.items

import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.util.NamespacedKeys
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

/**
 * Applies and removes custom enchantments on items by writing to PDC
 * and rebuilding the item's lore to reflect the current enchants.
 */
object EnchantApplicator {

    /**
     * Index 0 is an empty placeholder so that a level maps straight to its index, e.g. 4 gives
     * "IV".
     */
    private val ROMAN_NUMERALS = arrayOf("", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X")

    private val miniMessage = MiniMessage.miniMessage()

    lateinit var enchantManager: EnchantManager

    /**
     * Adds or updates a custom enchantment on an item.
     */
    fun applyEnchant(item: ItemStack, enchantId: String, level: Int) {
        val meta = item.itemMeta ?: return
        val pdc = meta.persistentDataContainer

        val container = pdc.get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER)
            ?: pdc.adapterContext.newPersistentDataContainer()

        // Overwrites any existing level for this id. The level is stored as given, with no range
        // check.
        container.set(NamespacedKeys.enchantKey(enchantId), PersistentDataType.INTEGER, level)
        // Writes the container back under ENCHANTMENTS. On first use it is a new, empty container.
        pdc.set(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER, container)

        // Show enchant glint
        meta.enchantmentGlintOverride = true

        // The meta must be stored back before rebuildLore, because rebuildLore reads item.itemMeta
        // again and would otherwise not see the new enchant.
        item.itemMeta = meta
        rebuildLore(item)
    }

    /**
     * Removes a custom enchantment from an item.
     */
    fun removeEnchant(item: ItemStack, enchantId: String) {
        val meta = item.itemMeta ?: return
        val pdc = meta.persistentDataContainer

        // An item with no enchant container is left unchanged.
        val container = pdc.get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER) ?: return
        container.remove(NamespacedKeys.enchantKey(enchantId))

        pdc.set(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER, container)

        // If no enchants remain, clean up completely
        if (container.keys.isEmpty()) {
            // Once the last enchant is gone, all related data and the enchant lore lines are
            // cleared rather than rebuilt; the player's own lore lines stay.
            val oldCount = pdc.getOrDefault(NamespacedKeys.LORE_COUNT, PersistentDataType.INTEGER, 0)
            pdc.remove(NamespacedKeys.ENCHANTMENTS)
            pdc.remove(NamespacedKeys.LORE_COUNT)
            meta.enchantmentGlintOverride = null
            meta.lore(meta.lore()?.drop(oldCount)?.ifEmpty { null })
            item.itemMeta = meta
        } else {
            item.itemMeta = meta
            rebuildLore(item)
        }
    }

    /**
     * Applies multiple custom enchants at once (more efficient than calling applyEnchant repeatedly).
     */
    fun applyEnchants(item: ItemStack, enchants: Map<String, Int>) {
        val meta = item.itemMeta ?: return
        val pdc = meta.persistentDataContainer

        val container = pdc.get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER)
            ?: pdc.adapterContext.newPersistentDataContainer()

        // Enchants already on the item that are not in the map are kept. Ids in the map overwrite
        // existing levels.
        for ((id, level) in enchants) {
            container.set(NamespacedKeys.enchantKey(id), PersistentDataType.INTEGER, level)
        }

        pdc.set(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER, container)
        meta.enchantmentGlintOverride = true

        item.itemMeta = meta
        rebuildLore(item)
    }

    /**
     * Rebuilds the item's lore from its custom enchants, preserving any player-added lore.
     * Custom enchant names are prepended, followed by any non-enchant lore lines the player added.
     */
    fun rebuildLore(item: ItemStack) {
        val meta = item.itemMeta ?: return
        val pdc = meta.persistentDataContainer

        // Get all existing lore lines
        val existingLore = meta.lore() ?: mutableListOf()

        // How many lines at the start are our enchant lines (from last time)
        val oldCount = pdc.getOrDefault(NamespacedKeys.LORE_COUNT, PersistentDataType.INTEGER, 0)

        // Extract player-added lore lines (everything after our enchant section)
        val cleanedLore = if (oldCount > 0 && oldCount <= existingLore.size) {
            // Example: with oldCount 2 and 5 lore lines, the 3 lines at indexes 2..4 are kept as
            // player lore.
            existingLore.subList(oldCount, existingLore.size).toMutableList()
        } else {
            // If no count is stored, or the count exceeds the lore size, every existing line is
            // kept as player lore.
            existingLore.toMutableList()
        }

        // Build our enchant lore lines
        val enchants = EnchantReader.readEnchants(item)
        val enchantLore = mutableListOf<Component>()

        for ((id, level) in enchants) {
            // Ids with no registered enchant stay in PDC but get no lore line, so they are not
            // counted.
            val enchant = enchantManager.get(id) ?: continue
            // Single-level enchants show no numeral. Otherwise level 3 becomes " III", and level
            // 12 becomes " 12" through toRoman's fallback.
            val levelStr = if (enchant.maxLevel == 1) "" else " ${toRoman(level)}"
            val component = miniMessage.deserialize(enchant.displayName + levelStr)
            enchantLore.add(component)
        }

        // Combine: our enchant lines + any player-added lore
        val newLore = mutableListOf<Component>()
        newLore.addAll(enchantLore)
        newLore.addAll(cleanedLore)

        meta.lore(if (newLore.isEmpty()) null else newLore)
        // Stores the number of lines actually written, so the next rebuild strips exactly these.
        pdc.set(NamespacedKeys.LORE_COUNT, PersistentDataType.INTEGER, enchantLore.size)

        item.itemMeta = meta
    }

    /**
     * Removes all custom enchantments and related metadata from an item.
     */
    fun clearAllCustomEnchants(item: ItemStack) {
        val meta = item.itemMeta ?: return
        val pdc = meta.persistentDataContainer

        // Only clean up if this item actually has enchants
        pdc.get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER) ?: return

        // Read before LORE_COUNT is removed below, since it decides how many lines to strip.
        val oldCount = pdc.getOrDefault(NamespacedKeys.LORE_COUNT, PersistentDataType.INTEGER, 0)

        pdc.remove(NamespacedKeys.ENCHANTMENTS)
        pdc.remove(NamespacedKeys.LORE_COUNT)
        meta.enchantmentGlintOverride = null

        // Strip our enchant lore lines, keep player-added lore
        val existingLore = meta.lore()
        // With no recorded count, the lore is left as is.
        if (existingLore != null && oldCount > 0) {
            val stripped = if (oldCount <= existingLore.size) {
                existingLore.subList(oldCount, existingLore.size)
            } else {
                // A count larger than the lore drops every line, unlike rebuildLore, which keeps
                // them all.
                emptyList()
            }
            meta.lore(stripped.ifEmpty { null })
        }

        item.itemMeta = meta
    }

    /**
     * Simple roman numeral conversion for levels 1-10.
     */
    fun toRoman(num: Int): String {
        return if (num in 1..ROMAN_NUMERALS.lastIndex) ROMAN_NUMERALS[num] else num.toString()
    }
}
