/*
 * A player-only command that opens the enchant list GUI, showing only enchants whose canApplyTo
 * accepts the held item's material, under the apply title. An empty hand or no matching enchants
 * stops with a red message before any GUI opens.
 */
package com.garsanix.superEnchants.commands

import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.listeners.GUIListener
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class EnchantGUICommand(private val enchantManager: EnchantManager) : CommandExecutor {

    private val mm = MiniMessage.miniMessage()

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender !is Player) {
            sender.sendMessage(mm.deserialize("<red>Only players can use this command."))
            return true
        }

        val heldItem = sender.inventory.itemInMainHand
        if (heldItem.type == Material.AIR) {
            sender.sendMessage(mm.deserialize("<red>You must be holding an item."))
            return true
        }

        // Filters only by material. Permissions and conflicts with enchants already on the item
        // aren't checked at this step.
        val applicable = enchantManager.all.filter { it.canApplyTo(heldItem.type) }
        if (applicable.isEmpty()) {
            sender.sendMessage(mm.deserialize("<red>No enchantments are applicable to this item."))
            return true
        }

        // A missing or non-numeric first argument becomes page 1. Other integers are passed
        // through unchanged.
        val page = args.firstOrNull()?.toIntOrNull() ?: 1
        GUIListener.openEnchantListGUI(sender, applicable, page, GUIListener.APPLY_TITLE, mm)
        return true
    }
}
