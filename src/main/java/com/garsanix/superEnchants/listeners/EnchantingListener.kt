/*
 * Adds custom enchantments to an item when a player enchants it at an enchanting table. The
 * handler keeps only registered enchants whose table settings accept the item type and the level
 * cost. It draws one or two of them by weight without repeats and drops any the player lacks
 * permission for or that conflict with enchants already present. Each remaining enchant is then
 * written with a level scaled by where the cost sits inside that enchant's cost range.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.enchants.CustomEnchant
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.util.ConflictChecker
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.enchantment.EnchantItemEvent
import kotlin.random.Random

class EnchantingListener(
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onEnchant(event: EnchantItemEvent) {
        val item = event.item
        val cost = event.expLevelCost
        val player = event.enchanter

        // Check permission
        if (!player.hasPermission("superenchants.enchantingtable")) return

        // Get possible enchants for this item from custom enchants
        val candidates = enchantManager.all.filter { enchant ->
            val tableConfig = enchant.enchantingTable
            tableConfig != null &&
                tableConfig.enabled &&
                enchant.canApplyTo(item.type) &&
                cost >= tableConfig.minCost &&
                cost <= tableConfig.maxCost
        }

        if (candidates.isEmpty()) return

        // Determine number of enchants based on cost
        val numRolls = when {
            // A cost of 20 or more draws two distinct enchants and lower costs draw one, capped by
            // the number of candidates.
            cost >= 20 -> 2
            else -> 1
        }

        // Weighted random selection
        val selected = weightedRandomSelect(candidates, numRolls)

        // Get existing enchants on item for conflict checking
        val existingEnchants = EnchantReader.readEnchants(item).toMutableMap()

        // Check if player can bypass conflicts
        val bypassConflicts = player.hasPermission("superenchants.bypass.conflicts")

        // Add selected enchants to the item
        val toApply = mutableListOf<CustomEnchant>()
        for (enchant in selected) {
            if (!player.hasPermission(enchant.applyPermission)) continue

            // Check for conflicts (unless player can bypass)
            if (!bypassConflicts) {
                val conflict = ConflictChecker.hasConflict(
                    existingEnchants, enchant.id, enchantManager
                )
                // A non-null result means a clash with an enchant already on the item or picked
                // earlier in this loop, so this one is skipped.
                if (conflict != null) continue
            }

            toApply.add(enchant)
            existingEnchants[enchant.id] = 1 // Track for further conflict checking
        }

        // Apply enchants
        for (enchant in toApply) {
            val maxPossibleLevel = calculateMaxLevel(enchant, cost)
            // The upper bound of nextInt is exclusive, so a cap of 3 rolls 1, 2 or 3 with equal
            // odds.
            val level = if (maxPossibleLevel <= 1) 1 else Random.nextInt(1, maxPossibleLevel + 1)
            EnchantApplicator.applyEnchant(item, enchant.id, level)
        }
    }

    /**
     * Each round sums the remaining weights, rolls below that total and subtracts weights in order
     * until the roll goes negative. With weights 5 and 15, rolls 0–4 pick the first and 5–19 the
     * second, and the winner is removed before the next round. The !! holds because onEnchant
     * passes only enchants with a table config.
     */
    private fun weightedRandomSelect(candidates: List<CustomEnchant>, count: Int): List<CustomEnchant> {
        if (candidates.isEmpty()) return emptyList()

        val result = mutableListOf<CustomEnchant>()
        val remaining = candidates.toMutableList()

        repeat(minOf(count, remaining.size)) {
            val totalWeight = remaining.sumOf { it.enchantingTable!!.weight }
            var random = Random.nextInt(totalWeight)

            for (enchant in remaining) {
                random -= enchant.enchantingTable!!.weight
                if (random < 0) {
                    result.add(enchant)
                    remaining.remove(enchant)
                    break
                }
            }
        }

        return result
    }

    private fun calculateMaxLevel(enchant: CustomEnchant, cost: Int): Int {
        val tableConfig = enchant.enchantingTable ?: return 1
        val costRange = tableConfig.maxCost - tableConfig.minCost
        if (costRange <= 0) return 1

        val ratio = (cost - tableConfig.minCost).toDouble() / costRange
        // With min 10, max 30, cost 20 and maxLevel 4, the ratio is 0.5 and 0.5*4+1 gives 3. A
        // cost of 30 gives 5, which is capped to 4.
        return maxOf(1, minOf((ratio * enchant.maxLevel + 1).toInt(), enchant.maxLevel))
    }
}
