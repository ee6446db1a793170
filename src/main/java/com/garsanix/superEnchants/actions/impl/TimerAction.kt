/*
 * Runs a set of sub-actions again and again on the player's own scheduler, at a fixed interval,
 * until the configured duration has passed or the player goes offline. Sub-actions are built
 * through ActionFactory from the nested actions section, and entries that cannot be built are
 * dropped.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.actions.ActionFactory
import org.bukkit.configuration.ConfigurationSection

class TimerAction(
    private val interval: Long,
    private val duration: Long,
    private val subActions: Map<String, Action>
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // The elapsed count goes up by one interval after each run. With interval 5 and duration
        // 100 there are runs at 0, 5 and so on up to 95, which is 20 runs, and the 21st tick
        // cancels the task.
        var elapsed = 0L
        context.player.scheduler.runAtFixedRate(context.plugin, { task ->
            if (elapsed >= duration || !context.player.isOnline) {
                task.cancel()
                return@runAtFixedRate
            }
            for ((_, action) in subActions) {
                action.execute(context, level)
            }
            elapsed += interval
        }, null, 1L, interval)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): TimerAction? {
            // Interval and duration are held at a minimum of 1 tick, so a period of zero or a
            // negative period never reaches the scheduler.
            val interval = section.getLong("interval", 5L).coerceAtLeast(1L)
            val duration = section.getLong("duration", 100L).coerceAtLeast(1L)
            val actionsSection = section.getConfigurationSection("actions") ?: return null

            val sub = mutableMapOf<String, Action>()
            for (key in actionsSection.getKeys(false)) {
                val subSection = actionsSection.getConfigurationSection(key) ?: continue
                val action = ActionFactory.create(subSection) ?: continue
                sub[key] = action
            }
            // If no sub-action could be built, there is no timer at all.
            if (sub.isEmpty()) return null

            return TimerAction(interval, duration, sub)
        }
    }
}
