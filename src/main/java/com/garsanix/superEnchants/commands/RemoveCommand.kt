/*
 * Handles /seremove and its tab completion. onCommand runs its checks in a fixed order: a player
 * sender, an id argument, a non-air item in the main hand, and then the enchant on that item above
 * level 0. It stops at the first check that fails with a red reply, and only after all pass does
 * it remove the enchant and confirm in green. Returning true on every path keeps Bukkit from also
 * sending the plugin.yml usage line.
 */
package com.garsanix.superEnchants.commands

import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor
import org.bukkit.entity.Player

/**
 * Handles /seremove: takes one custom enchant off the held item.
 */
class RemoveCommand(private val enchantManager: EnchantManager) : TabExecutor {

    private val mm = MiniMessage.miniMessage()

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender !is Player) {
            sender.sendMessage(mm.deserialize("<red>Only players can use this command."))
            return true
        }

        if (args.isEmpty()) {
            sender.sendMessage(mm.deserialize("<red>Usage: /seremove <enchant>"))
            return true
        }

        val item = sender.inventory.itemInMainHand
        if (item.type == Material.AIR) {
            sender.sendMessage(mm.deserialize("<red>You must be holding an item."))
            return true
        }

        val id = args[0].lowercase()
        // An id missing from the item's map counts as level 0, so an unknown id gets this same
        // reply.
        if ((EnchantReader.readEnchants(item)[id] ?: 0) <= 0) {
            sender.sendMessage(mm.deserialize("<red>Your item does not have the enchantment $id."))
            return true
        }

        EnchantApplicator.removeEnchant(item, id)
        val name = enchantManager.get(id)?.displayName ?: id
        sender.sendMessage(mm.deserialize("<green>Removed $name <green>from your item."))
        return true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String> {
        if (args.size != 1 || sender !is Player) return emptyList()
        // Offers only ids already on the held item that start with the typed text, lowercased.
        return EnchantReader.readEnchants(sender.inventory.itemInMainHand).keys
            .filter { it.startsWith(args[0].lowercase()) }
    }
}
