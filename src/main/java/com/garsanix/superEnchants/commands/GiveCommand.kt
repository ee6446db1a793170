/*
 * Handles the /segive command and its tab completion. The argument count decides whether the first
 * argument names a target player. The level is parsed and checked, then the enchant is looked up
 * in the EnchantManager and the level is checked against its maxLevel. Only then is the book
 * stamped by EnchantApplicator. Tab completion follows the same positions, so the meaning of each
 * slot depends on how many arguments come before it.
 */
package com.garsanix.superEnchants.commands

import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Handles /segive: builds an enchanted book carrying one enchant at a checked level and puts it in
 * the target player's inventory, or at their feet when it is full.
 */
class GiveCommand(private val enchantManager: EnchantManager) : TabExecutor {
    private val mm = MiniMessage.miniMessage()

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        val targetPlayer: Player
        val enchantId: String
        val levelStr: String

        // Three or more arguments mean player, enchant, level, and any extra arguments are
        // ignored. Exactly two mean enchant, level for the sender. For example, a player typing
        // "/segive foo 2" gets a book of enchant "foo" at level 2 for themselves.
        when {
            args.size >= 3 -> {
                val found = Bukkit.getPlayer(args[0])
                if (found == null) {
                    sender.sendMessage(mm.deserialize("<red>Player not found: ${args[0]}"))
                    return true
                }
                targetPlayer = found
                // The id is lowercased before lookup, so "Foo" and "foo" resolve to the same key.
                enchantId = args[1].lowercase()
                levelStr = args[2]
            }
            args.size >= 2 -> {
                if (sender !is Player) {
                    sender.sendMessage(mm.deserialize("<red>Console must specify a player: /segive <player> <enchant> <level>"))
                    return true
                }
                targetPlayer = sender
                enchantId = args[0].lowercase()
                levelStr = args[1]
            }
            else -> {
                sender.sendMessage(mm.deserialize("<red>Usage: /segive [player] <enchant> <level>"))
                return true
            }
        }

        // toIntOrNull gives null for non-numeric text or text that overflows Int, so "abc" and
        // "99999999999" fail the same way as "0" or "-1".
        val level = levelStr.toIntOrNull()
        if (level == null || level < 1) {
            sender.sendMessage(mm.deserialize("<red>Level must be a positive number."))
            return true
        }

        val enchant = enchantManager.get(enchantId)
        if (enchant == null) {
            sender.sendMessage(mm.deserialize("<red>Unknown enchantment: $enchantId"))
            return true
        }
        // The upper bound is per enchant and can only be checked once it is found: with maxLevel
        // 3, level 4 is refused and nothing is given.
        if (level > enchant.maxLevel) {
            sender.sendMessage(mm.deserialize("<red>Max level for ${enchant.id} is ${enchant.maxLevel}."))
            return true
        }

        val book = ItemStack(Material.ENCHANTED_BOOK)
        // The lowercased input id is stored on the book, not enchant.id.
        EnchantApplicator.applyEnchant(book, enchantId, level)
        // addItem returns whatever did not fit, and that drops at the target's feet.
        targetPlayer.inventory.addItem(book).values.forEach { targetPlayer.world.dropItemNaturally(targetPlayer.location, it) }

        // When players give to themselves they get one message; otherwise both the sender and the
        // recipient are told.
        if (targetPlayer == sender) {
            sender.sendMessage(mm.deserialize("<green>Given enchanted book: ${enchant.displayName} <green>level $level."))
        } else {
            sender.sendMessage(mm.deserialize("<green>Given enchanted book: ${enchant.displayName} <green>level $level to ${targetPlayer.name}."))
            targetPlayer.sendMessage(mm.deserialize("<green>You received an enchanted book: ${enchant.displayName} <green>level $level."))
        }

        return true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String> {
        return when (args.size) {
            1 -> {
                // The first slot can be a player or an enchant, so online player names and enchant
                // ids are merged and filtered case-insensitively by prefix.
                val input = args[0].lowercase()
                val suggestions = mutableListOf<String>()
                suggestions.addAll(Bukkit.getOnlinePlayers().map { it.name })
                suggestions.addAll(enchantManager.ids)
                suggestions.filter { it.lowercase().startsWith(input) }
            }
            2 -> {
                // The second slot is an enchant id if the first argument names an online player.
                // Otherwise the first argument is taken as the enchant and levels are offered.
                // With maxLevel 12 and "1" typed, it suggests "1", "10", "11", "12".
                val playerExists = Bukkit.getPlayer(args[0]) != null
                if (playerExists) {
                    // Only the typed text is lowercased here, so ids containing capitals would
                    // never match.
                    enchantManager.ids.filter { it.startsWith(args[1].lowercase()) }
                } else {
                    val enchant = enchantManager.get(args[0].lowercase())
                    if (enchant != null) {
                        (1..enchant.maxLevel).map { it.toString() }.filter { it.startsWith(args[1]) }
                    } else emptyList()
                }
            }
            3 -> {
                // In the three-argument form the enchant is always at args[1], so only its levels
                // are suggested.
                val enchant = enchantManager.get(args[1].lowercase())
                if (enchant != null) {
                    (1..enchant.maxLevel).map { it.toString() }.filter { it.startsWith(args[2]) }
                } else emptyList()
            }
            else -> emptyList()
        }
    }
}
