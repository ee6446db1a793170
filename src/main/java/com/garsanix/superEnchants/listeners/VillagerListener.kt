/*
 * Replaces some enchanted-book trades that librarians gain with books carrying one of this
 * plugin's custom enchants. When enabled in config and a random roll passes, it picks an enchant
 * by weight and a random level. It then builds a named, glinting book and prices it from the
 * enchant's villagerTrade block or the global config. The event's recipe is swapped for one that
 * keeps the original's uses, limits and experience settings.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.ConfigManager
import com.garsanix.superEnchants.enchants.CustomEnchant
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.VillagerAcquireTradeEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.MerchantRecipe

class VillagerListener(
    private val enchantManager: EnchantManager,
    private val configManager: ConfigManager
) : Listener {

    private val mm = MiniMessage.miniMessage()

    @EventHandler(ignoreCancelled = true)
    fun onVillagerAcquireTrade(event: VillagerAcquireTradeEvent) {
        if (!configManager.villagerTradesEnabled) return

        val villager = event.entity as? Villager ?: return
        if (villager.profession != Villager.Profession.LIBRARIAN) return

        val originalRecipe = event.recipe
        if (originalRecipe.result.type != Material.ENCHANTED_BOOK) return

        // Roll chance to replace this trade with an enchant book trade
        if (Math.random() > configManager.villagerTradesChance) return

        // Weighted selection across all eligible enchants
        val enchant = selectWeightedEnchant() ?: return

        // Random level within CustomEnchant.maxLevel
        val level = (1..enchant.maxLevel).random()

        // Build enchanted book item
        val book = ItemStack(Material.ENCHANTED_BOOK)
        // level is drawn from 1..maxLevel inclusive, and a maxLevel below 1 makes the range empty
        // so random() throws. The enchant is written before the meta is fetched, so the edits
        // below start from meta that already holds it.
        EnchantApplicator.applyEnchant(book, enchant.id, level)

        val bookMeta = book.itemMeta ?: return
        // Single-level enchants show no numeral; for example, level 3 of a five-level enchant
        // appends " III".
        val levelStr = if (enchant.maxLevel == 1) "" else " ${EnchantApplicator.toRoman(level)}"
        bookMeta.displayName(mm.deserialize(enchant.displayName + levelStr))
        bookMeta.setEnchantmentGlintOverride(true)
        book.itemMeta = bookMeta

        // Per-enchant cost: use villagerTrade block if present, otherwise fall back to global config
        val vt = enchant.villagerTrade
        val baseCost = vt?.baseEmeraldCost ?: configManager.villagerTradesBaseEmeraldCost
        val maxCost = vt?.maxEmeraldCost ?: configManager.villagerTradesMaxEmeraldCost

        // Random emerald cost
        val emeraldCost = (baseCost..maxCost).random()

        // Copy the original recipe's uses, limits and experience settings onto the new book trade
        val newRecipe = MerchantRecipe(
            book,
            originalRecipe.uses,
            originalRecipe.maxUses,
            originalRecipe.hasExperienceReward(),
            originalRecipe.villagerExperience,
            originalRecipe.priceMultiplier
        )
        // emeraldCost is drawn inclusively from baseCost..maxCost, for example 5..20. If base
        // exceeds max, the range is empty and random() throws. The trade asks for those emeralds
        // plus one plain book.
        newRecipe.addIngredient(ItemStack(Material.EMERALD, emeraldCost))
        newRecipe.addIngredient(ItemStack(Material.BOOK))

        event.recipe = newRecipe
    }

    private fun selectWeightedEnchant(): CustomEnchant? {
        // An enchant with a villagerTrade block is eligible only by that block's enabled flag.
        // Without the block, it falls back to its enchanting-table entry.
        val eligible = enchantManager.all.filter { enchant ->
            if (enchant.villagerTrade != null) enchant.villagerTrade.enabled
            else enchant.enchantingTable?.enabled == true
        }
        if (eligible.isEmpty()) return null

        val totalWeight = eligible.sumOf { weightOf(it) }
        if (totalWeight <= 0) return null

        // Roulette pick. With weights 3, 1, 6 (total 10), a roll of 4 drops to 1 after the first
        // enchant and to 0 after the second, which is returned. A weight-0 enchant is never
        // picked, because the roll stays above 0 across it.
        var roll = (1..totalWeight).random()
        for (enchant in eligible) {
            roll -= weightOf(enchant)
            if (roll <= 0) return enchant
        }
        return eligible.last()
    }

    /**
     * The villagerTrade weight is used when the block and its weight are present; otherwise the
     * enchanting-table weight, else 0.
     */
    private fun weightOf(enchant: CustomEnchant): Int =
        enchant.villagerTrade?.weight ?: enchant.enchantingTable?.weight ?: 0
}
