/*
 * Handles /seinfo, which prints one enchant's settings between two strikethrough separator lines.
 * The lookup uses the lowercased first argument, and unknown ids get an error line. Optional
 * fields appear only when set. The applicable material set is shown in compact form by
 * resolveGroupNames, which uses the item groups known to EnchantLoader. Tab completion offers
 * enchant ids for the single argument.
 */
package com.garsanix.superEnchants.commands

import com.garsanix.superEnchants.enchants.EnchantLoader
import com.garsanix.superEnchants.enchants.EnchantManager
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor

class InfoCommand(private val enchantManager: EnchantManager) : TabExecutor {
    private val mm = MiniMessage.miniMessage()

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (args.isEmpty()) {
            sender.sendMessage(mm.deserialize("<red>Usage: /seinfo <enchant>"))
            return true
        }

        val enchantId = args[0].lowercase()
        val enchant = enchantManager.get(enchantId)
        if (enchant == null) {
            sender.sendMessage(mm.deserialize("<red>Unknown enchantment: $enchantId"))
            return true
        }

        val separator = "<gray><strikethrough>                                        </strikethrough>"
        sender.sendMessage(mm.deserialize(separator))

        sender.sendMessage(mm.deserialize("${enchant.displayName} <gray>(${enchant.id})"))

        if (enchant.description.isNotEmpty()) {
            // Each description entry is parsed as its own MiniMessage line, so tags do not carry
            // over between lines.
            enchant.description.forEach { line ->
                sender.sendMessage(mm.deserialize(line))
            }
        }

        sender.sendMessage(mm.deserialize("<gray>Max Level: <white>${enchant.maxLevel}"))

        val triggerNames = enchant.triggers.joinToString(", ") { it.name }
        sender.sendMessage(mm.deserialize("<gray>Trigger: <white>$triggerNames"))

        sender.sendMessage(mm.deserialize("<gray>Target: <white>${enchant.target.name}"))

        val groupNames = resolveGroupNames(enchant.applicableItems)
        sender.sendMessage(mm.deserialize("<gray>Applicable Items: <white>${groupNames.joinToString(", ")}"))

        // Cooldown is shown only when positive.
        if (enchant.cooldown > 0) {
            sender.sendMessage(mm.deserialize("<gray>Cooldown: <white>${enchant.cooldown}ms"))
        }
        // Only the presence of a chance function is reported; it is not evaluated for any level.
        if (enchant.chance != null) {
            sender.sendMessage(mm.deserialize("<gray>Chance: <white>scaling function"))
        }
        if (enchant.conflicts.isNotEmpty()) {
            sender.sendMessage(mm.deserialize("<gray>Conflicts: <white>${enchant.conflicts.joinToString(", ")}"))
        }
        // Copying to a local lets Kotlin smart-cast the nullable property for the field reads
        // below.
        val table = enchant.enchantingTable
        if (table != null) {
            sender.sendMessage(mm.deserialize("<gray>Enchanting Table: <green>Enabled <gray>(weight: ${table.weight}, cost: ${table.minCost}-${table.maxCost})"))
        } else {
            sender.sendMessage(mm.deserialize("<gray>Enchanting Table: <red>Disabled"))
        }

        sender.sendMessage(mm.deserialize(separator))

        return true
    }

    /**
     * Groups are tried greedily, in the order getItemGroupNames returns them. A group is named
     * only if all its materials are still unclaimed, and its materials are then claimed. With {A,
     * B, C} and a group {A, B}, the output is the group name plus "c".
     */
    private fun resolveGroupNames(materials: Set<Material>): List<String> {
        val matched = mutableListOf<String>()
        val remaining = materials.toMutableSet()

        for (groupName in EnchantLoader.getItemGroupNames()) {
            val group = EnchantLoader.getItemGroup(groupName) ?: continue
            if (remaining.containsAll(group)) {
                matched.add(groupName)
                // Claimed materials are removed so that a later overlapping group cannot reuse
                // them and they are not listed again individually.
                remaining.removeAll(group.toSet())
            }
        }

        // Materials covered by no whole group are listed by lowercased enum name.
        for (mat in remaining) {
            matched.add(mat.name.lowercase())
        }

        return matched
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String> {
        // Only the single enchant argument is completed; deeper positions get nothing.
        if (args.size == 1) {
            return enchantManager.ids.filter { it.startsWith(args[0].lowercase()) }
        }
        return emptyList()
    }
}
