package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection

/**
 * Runs a command as the player or console.
 *
 * Placeholders: {player}, {target}, {level}
 *
 * YAML:
 * ```yaml
 * command: "particle flame {player} 0.5 0.5 0.5 0.1"
 * run_as: PLAYER   # PLAYER (default) or CONSOLE
 * ```
 */
class CommandAction(private val command: String, private val runAs: RunAs) : Action {

    enum class RunAs { PLAYER, CONSOLE }

    override fun execute(context: ActionContext, level: Int) {
        // With no target, `{target}` becomes an empty string. A target's name may come from a name
        // tag, so only the characters of a player name are kept: it stays one plain argument.
        val resolved = command
            .replace("{player}", context.player.name)
            .replace("{target}", context.target?.name?.replace(Regex("[^A-Za-z0-9_]"), "") ?: "")
            .replace("{level}", level.toString())

        val server = context.plugin.server
        when (runAs) {
            // Player commands run on the player's own scheduler. The null retired callback means
            // nothing runs if the player is removed before the task starts.
            RunAs.PLAYER -> context.player.scheduler.run(context.plugin, {
                server.dispatchCommand(context.player, resolved)
            }, null)
            // Console commands run on the global region scheduler.
            RunAs.CONSOLE -> server.globalRegionScheduler.execute(context.plugin, {
                server.dispatchCommand(server.consoleSender, resolved)
            })
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): CommandAction? {
            val cmd = section.getString("command") ?: return null
            val runAsStr = section.getString("run_as", "PLAYER")?.uppercase()
            // Case-insensitive; any value other than CONSOLE falls back to PLAYER.
            val runAs = if (runAsStr == "CONSOLE") RunAs.CONSOLE else RunAs.PLAYER
            return CommandAction(cmd, runAs)
        }
    }
}
