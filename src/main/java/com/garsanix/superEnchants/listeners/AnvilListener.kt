package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.util.ConflictChecker

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.inventory.AnvilInventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

/**
 * Merges custom enchants when items are combined in an anvil, and takes one book from the second
 * slot when the result is taken.
 */
class AnvilListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    fun onPrepareAnvil(event: PrepareAnvilEvent) {
        val first: ItemStack = event.inventory.getItem(0) ?: return
        val second: ItemStack = event.inventory.getItem(1) ?: return
        // A null player is never blocked by the anvil permission check, and mergeEnchants then
        // skips its permission and conflict checks.
        val player = event.viewers.firstOrNull() as? Player

        // Check anvil permission
        if (player != null && !player.hasPermission("superenchants.anvil")) return

        val firstEnchants = EnchantReader.readEnchants(first)
        val secondEnchants = EnchantReader.readEnchants(second)

        // At least one item must have custom enchants
        if (firstEnchants.isEmpty() && secondEnchants.isEmpty()) return

        val isFirstBook = isEnchantedBook(first)
        val isSecondBook = isEnchantedBook(second)

        val resultItem: ItemStack
        val mergedEnchants: Map<String, Int>

        if (isFirstBook && isSecondBook) {
            // Book + Book: merge enchants, result is a copy of the first book
            resultItem = first.clone()
            mergedEnchants = mergeEnchants(firstEnchants, secondEnchants, null, player)
        } else if (!isFirstBook && isSecondBook) {
            // Item + Book: apply book enchants to item, respecting applyMaterial
            resultItem = event.result?.clone() ?: first.clone()
            mergedEnchants = mergeEnchants(firstEnchants, secondEnchants, resultItem.type, player)
        } else if (isFirstBook) {
            // Book + Item: not handled
            return
        } else {
            // Item + Item: combine custom enchants from both items
            resultItem = event.result?.clone() ?: first.clone()
            mergedEnchants = mergeEnchants(firstEnchants, secondEnchants, resultItem.type, player)
        }

        // With nothing merged and no custom enchants on the first item, the vanilla result is left
        // untouched.
        if (mergedEnchants.isEmpty() && firstEnchants.isEmpty()) return

        EnchantApplicator.applyEnchants(resultItem, mergedEnchants)
        event.result = resultItem

        // Adjust repair cost
        val newEnchantCount = mergedEnchants.size - firstEnchants.size
        val costIncrease = if (newEnchantCount > 0) newEnchantCount else 0
        event.inventory.repairCost = event.inventory.repairCost + costIncrease
    }

    @EventHandler
    fun onAnvilTake(event: InventoryClickEvent) {
        if (event.isCancelled) return
        val inv = event.inventory as? AnvilInventory ?: return

        // Only handle clicks on the result slot
        if (event.rawSlot != 2) return
        val result = inv.getItem(2) ?: return
        if (result.type == Material.AIR) return

        // Only process if the second slot had a book
        val secondItem = inv.getItem(1) ?: return
        if (secondItem.type != Material.ENCHANTED_BOOK) return

        val secondEnchants = EnchantReader.readEnchants(secondItem)
        if (secondEnchants.isEmpty()) return

        // Consume one book in a task scheduled on the player
        val player = event.whoClicked as? Player ?: return
        // The task runs on the player's scheduler, after this click has been handled. The result
        // slot and slot 1 are checked again because their contents may have changed by then.
        player.scheduler.run(plugin, { _ ->
            // A result still in its slot was not taken (too few levels, say), so no book is used.
            if (inv.getItem(2)?.type?.isAir == false) return@run
            val secondSlotItem = inv.getItem(1) ?: return@run
            if (secondSlotItem.type != Material.ENCHANTED_BOOK) return@run
            val remaining = EnchantReader.readEnchants(secondSlotItem)
            if (remaining.isEmpty()) return@run
            // A stack of books loses one. A single book clears the slot.
            if (secondSlotItem.amount > 1) {
                secondSlotItem.amount -= 1
            } else {
                inv.setItem(1, null)
            }
        }, null)
    }

    /**
     * Starts from the first item's enchants and adds each of the second's unless it is filtered
     * out. Equal levels go up by one, capped at maxLevel (3 + 3 gives 4). Unequal levels keep the
     * higher one (2 and 4 give 4). Ids unknown to enchantManager skip the material and permission
     * checks and have no cap.
     */
    private fun mergeEnchants(
        first: Map<String, Int>,
        second: Map<String, Int>,
        targetMaterial: Material?,
        player: Player?
    ): Map<String, Int> {
        val merged = first.toMutableMap()
        for ((id, level) in second) {
            // Check applyMaterial restriction
            if (targetMaterial != null) {
                val ench = enchantManager.get(id)
                if (ench != null && !ench.canApplyTo(targetMaterial)) continue
            }

            // Check per-enchant permission
            val ench = enchantManager.get(id)
            if (ench != null && player != null && !player.hasPermission(ench.applyPermission)) continue

            // Check conflicts with items already in merged set
            if (player != null && !player.hasPermission("superenchants.bypass.conflicts")) {
                // Conflicts are checked against the merged map. That map holds the first item's
                // enchants plus those already accepted from the second, so the order of the second
                // map decides which of two conflicting enchants wins.
                val conflicting = ConflictChecker.hasConflict(merged, id, enchantManager)
                if (conflicting != null) continue
            }

            val existing = merged[id]
            if (existing != null) {
                val maxLevel = ench?.maxLevel ?: Int.MAX_VALUE
                merged[id] = if (existing == level) {
                    (existing + 1).coerceAtMost(maxLevel)
                } else {
                    maxOf(existing, level)
                }
            } else {
                merged[id] = level
            }
        }
        return merged
    }

    private fun isEnchantedBook(item: ItemStack): Boolean {
        return item.type == Material.ENCHANTED_BOOK
    }
}
