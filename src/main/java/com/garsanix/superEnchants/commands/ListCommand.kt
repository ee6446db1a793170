/*
 * Handles a command that lists the loaded enchantments ten per page, optionally filtered by a
 * trigger name or an item group name. Arguments are parsed into a page number and a filter, the
 * sorted list is narrowed and sliced into one page, and each entry is sent as a clickable line.
 * Previous and Next buttons rerun the same command with the filter kept, and tab completion offers
 * the names that the filter accepts.
 */
package com.garsanix.superEnchants.commands

import com.garsanix.superEnchants.enchants.EnchantLoader
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor

class ListCommand(private val enchantManager: EnchantManager) : TabExecutor {

    private val mm = MiniMessage.miniMessage()
    private val pageSize = 10

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        var filterStr: String? = null
        var page = 1

        // Any argument that parses as an integer becomes the page, and any other argument becomes
        // the filter, so a later argument of either kind overrides an earlier one.
        for (arg in args) {
            val pageNum = arg.toIntOrNull()
            if (pageNum != null) {
                page = pageNum
            } else {
                filterStr = arg.uppercase()
            }
        }

        // Sorting by id keeps the same enchantments on the same page between calls.
        val allEnchants = enchantManager.all.sortedBy { it.id }

        val enchants = if (filterStr != null) {
            val trigger = TriggerType.fromString(filterStr)
            val group = EnchantLoader.getItemGroup(filterStr)

            // Trigger names are checked before item groups, so a name that is both filters by
            // trigger.
            if (trigger != null) {
                allEnchants.filter { trigger in it.triggers }
            } else if (group != null) {
                val groupSet = group.toSet()
                allEnchants.filter { enchant -> enchant.applicableItems.any { it in groupSet } }
            } else {
                sender.sendMessage(mm.deserialize("<red>Unknown filter: $filterStr. Use an item group or trigger name."))
                return true
            }
        } else {
            allEnchants
        }

        if (enchants.isEmpty()) {
            sender.sendMessage(mm.deserialize("<yellow>No enchantments found."))
            return true
        }

        // Ceiling division, for example 23 enchantments give (23 + 9) / 10 = 3 pages.
        val totalPages = (enchants.size + pageSize - 1) / pageSize
        // The empty case has already returned, so totalPages is at least 1 and the range is valid;
        // page 0 becomes 1 and 99 becomes the last page.
        page = page.coerceIn(1, totalPages)

        // For page 3 of 23 entries, start is 20 and end is 23.
        val start = (page - 1) * pageSize
        val end = minOf(start + pageSize, enchants.size)
        val pageEnchants = enchants.subList(start, end)

        val header = if (filterStr != null) " <gray>(filter: $filterStr)" else ""
        sender.sendMessage(mm.deserialize("<gold><bold>SuperEnchants</bold></gold>$header <gray>- Page $page/$totalPages"))
        sender.sendMessage(mm.deserialize("<gray><strikethrough>                                        </strikethrough>"))

        for (enchant in pageEnchants) {
            val line = mm.deserialize(
                "<hover:show_text:'<gray>Click for details'><click:run_command:'/seinfo ${enchant.id}'>" +
                "${enchant.displayName} <gray>- ${enchant.trigger.name} - Max ${enchant.maxLevel}</click></hover>"
            )
            sender.sendMessage(line)
        }

        sender.sendMessage(mm.deserialize("<gray><strikethrough>                                        </strikethrough>"))

        // Navigation
        val nav = Component.text()
        if (page > 1) {
            // The filter is repeated in the link so that paging stays within the filtered list.
            val prevCmd = if (filterStr != null) "/selist $filterStr" else "/selist"
            nav.append(
                mm.deserialize("<green>[Previous]")
                    .clickEvent(ClickEvent.runCommand("$prevCmd ${page - 1}"))
            )
            nav.append(mm.deserialize(" "))
        }
        if (page < totalPages) {
            val nextCmd = if (filterStr != null) "/selist $filterStr" else "/selist"
            nav.append(
                mm.deserialize("<green>[Next]")
                    .clickEvent(ClickEvent.runCommand("$nextCmd ${page + 1}"))
            )
        }

        // With a single page neither button is added, and an empty component is sent.
        sender.sendMessage(nav.build())
        return true
    }

    override fun onTabComplete(
        sender: CommandSender, command: Command, alias: String, args: Array<out String>
    ): List<String> {
        if (args.size == 1) {
            // The input is uppercased before prefix matching, and the matches are lowercased for
            // display; onCommand uppercases the filter again.
            val input = args[0].uppercase()
            val suggestions = mutableListOf<String>()
            suggestions += EnchantLoader.getItemGroupNames()
            suggestions += TriggerType.entries.map { it.name }
            return suggestions.filter { it.startsWith(input) }.map { it.lowercase() }
        }
        return emptyList()
    }
}
