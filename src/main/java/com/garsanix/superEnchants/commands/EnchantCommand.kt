/*
 * Handles /superenchant <id> <level> for a player holding an item. Checks run in a fixed order:
 * sender, argument count, level format, known id, max level, non-air item. After those checks,
 * level 0 removes the enchant. A held plain book becomes an enchanted book. Any other item gets
 * the enchant after permission, type and conflict checks. Tab completion suggests ids first, then
 * levels from 0 to the enchant's max.
 */
package com.garsanix.superEnchants.commands

import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.util.ConflictChecker
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

class EnchantCommand(private val enchantManager: EnchantManager) : TabExecutor {

    private val mm = MiniMessage.miniMessage()

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender !is Player) {
            sender.sendMessage(mm.deserialize("<red>Only players can use this command."))
            return true
        }

        if (args.size < 2) {
            sender.sendMessage(mm.deserialize("<red>Usage: /superenchant <id> <level>"))
            return true
        }

        // The id is lower-cased before lookup, tab completion and messages.
        val id = args[0].lowercase()
        val level = args[1].toIntOrNull()
        if (level == null || level < 0) {
            sender.sendMessage(mm.deserialize("<red>Level must be a non-negative number (0 to remove)."))
            return true
        }

        val enchant = enchantManager.get(id)
        if (enchant == null) {
            sender.sendMessage(mm.deserialize("<red>Unknown enchantment: $id"))
            return true
        }

        // Level 0 always passes this check, so removal works for any known id.
        if (level > enchant.maxLevel) {
            sender.sendMessage(mm.deserialize("<red>Max level for ${enchant.id} is ${enchant.maxLevel}."))
            return true
        }

        val item = sender.inventory.itemInMainHand
        if (item.type == Material.AIR) {
            sender.sendMessage(mm.deserialize("<red>You must be holding an item."))
            return true
        }

        // Removal comes before the apply-permission check, so removing needs no permission. It
        // also skips the type check.
        if (level == 0) {
            EnchantApplicator.removeEnchant(item, id)
            sender.sendMessage(mm.deserialize("<green>Removed ${enchant.displayName} <green>from your item."))
            return true
        }

        if (!sender.hasPermission(enchant.applyPermission)) {
            sender.sendMessage(mm.deserialize("<red>You don't have permission to apply this enchantment."))
            return true
        }

        // Books skip the canApplyTo and conflict checks, and the new book carries only this
        // enchant. The apply permission is still required.
        if (item.type == Material.BOOK) {
            val enchantedBook = ItemStack(Material.ENCHANTED_BOOK)
            EnchantApplicator.applyEnchant(enchantedBook, id, level)
            // One book of a stack becomes the enchanted book; the rest stay in the hand.
            if (item.amount > 1) {
                item.amount -= 1
                // addItem returns the items that didn't fit. Each one is dropped at the player's
                // location so the new book is never lost.
                sender.inventory.addItem(enchantedBook).values.forEach { sender.world.dropItemNaturally(sender.location, it) }
            } else {
                sender.inventory.setItemInMainHand(enchantedBook)
            }
            sender.sendMessage(mm.deserialize("<green>Created enchanted book with ${enchant.displayName} <green>level $level."))
            return true
        }

        if (!enchant.canApplyTo(item.type)) {
            sender.sendMessage(mm.deserialize("<red>Cannot apply ${enchant.id} to ${item.type.name.lowercase()}."))
            return true
        }

        // Players with the bypass permission skip the conflict check. Otherwise a non-null result
        // from hasConflict is named in the error and nothing is applied.
        if (!sender.hasPermission("superenchants.bypass.conflicts")) {
            val existingEnchants = EnchantReader.readEnchants(item)
            val conflict = ConflictChecker.hasConflict(existingEnchants, id, enchantManager)
            if (conflict != null) {
                sender.sendMessage(mm.deserialize("<red>${enchant.id} conflicts with $conflict."))
                return true
            }
        }

        EnchantApplicator.applyEnchant(item, id, level)
        sender.sendMessage(mm.deserialize("<green>Applied ${enchant.displayName} <green>level $level to your item."))
        return true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String> {
        return when (args.size) {
            // Filters ids by the lower-cased prefix typed so far.
            1 -> enchantManager.ids.filter { it.startsWith(args[0].lowercase()) }
            2 -> {
                val enchant = enchantManager.get(args[0].lowercase())
                if (enchant != null) {
                    (0..enchant.maxLevel).map { it.toString() }.filter { it.startsWith(args[1]) }
                } else {
                    emptyList()
                }
            }
            else -> emptyList()
        }
    }
}
