/*
 * Reloads the configuration, reloads all enchantments, and reports how many are now registered.
 * The configuration is reloaded before the enchantments.
 */
package com.garsanix.superEnchants.commands

import com.garsanix.superEnchants.ConfigManager
import com.garsanix.superEnchants.enchants.EnchantManager
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender

class ReloadCommand(
    private val enchantManager: EnchantManager,
    private val configManager: ConfigManager
) : CommandExecutor {

    private val mm = MiniMessage.miniMessage()

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        configManager.reload()
        enchantManager.loadAll()
        // The count is read after loadAll, so it reflects the newly loaded set.
        sender.sendMessage(mm.deserialize("<green>SuperEnchants reloaded! Loaded ${enchantManager.enchants.size} enchant(s)."))
        return true
    }
}
