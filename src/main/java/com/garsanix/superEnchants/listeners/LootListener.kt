/*
 * Adds a custom-enchanted book to generated container loot when loot generation is enabled and a
 * random roll passes the configured chance. One enchant is chosen by weight, given a random level,
 * then named with a level suffix and forced to glint. Eligibility and weight come from each
 * enchant's loot settings, or from its enchanting-table settings when loot settings are absent.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.ConfigManager
import com.garsanix.superEnchants.enchants.CustomEnchant
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.world.LootGenerateEvent
import org.bukkit.inventory.ItemStack

class LootListener(
    private val enchantManager: EnchantManager,
    private val configManager: ConfigManager
) : Listener {

    private val mm = MiniMessage.miniMessage()

    @EventHandler(ignoreCancelled = true)
    fun onLootGenerate(event: LootGenerateEvent) {
        if (!configManager.lootGenerationEnabled) return

        // Skip loot that has no inventory holder.
        if (event.inventoryHolder == null) return

        // Math.random() lies in [0, 1), so a chance of 0.25 adds a book about a quarter of the
        // time.
        if (Math.random() > configManager.lootGenerationChance) return

        val enchant = selectWeightedEnchant() ?: return
        val level   = (1..enchant.maxLevel).random()

        val book = ItemStack(Material.ENCHANTED_BOOK)
        EnchantApplicator.applyEnchant(book, enchant.id, level)

        val meta = book.itemMeta ?: return
        // Enchants with a single level get no suffix.
        val levelStr = if (enchant.maxLevel == 1) "" else " ${EnchantApplicator.toRoman(level)}"
        meta.displayName(mm.deserialize(enchant.displayName + levelStr))
        meta.setEnchantmentGlintOverride(true)
        book.itemMeta = meta

        event.loot.add(book)
    }

    /** Weighted-random selection among enchants that are enabled for loot generation. */
    private fun selectWeightedEnchant(): CustomEnchant? {
        // Enchants with neither loot nor enchanting-table settings are excluded.
        val eligible = enchantManager.all.filter { enchant ->
            enchant.lootGeneration?.enabled ?: enchant.enchantingTable?.enabled ?: false
        }
        if (eligible.isEmpty()) return null

        val totalWeight = eligible.sumOf { it.lootGeneration?.weight ?: it.enchantingTable?.weight ?: 0 }
        if (totalWeight <= 0) return null

        // With weights 3 and 1 (total 4), rolls 1 to 3 pick the first enchant, and roll 4 drops to
        // 1 and then to 0, picking the second.
        var roll = (1..totalWeight).random()
        for (enchant in eligible) {
            val weight = enchant.lootGeneration?.weight ?: enchant.enchantingTable?.weight ?: 0
            roll -= weight
            if (roll <= 0) return enchant
        }
        return eligible.last()
    }
}
