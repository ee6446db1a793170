/*
 * Restores a level-scaled number of food points to the acting player; the companion reads the
 * amount as a nested section or a plain value and yields no action when neither parses.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import kotlin.math.min

/**
 * Restores the player's food level by the configured amount (at least 1, capped at 20).
 *
 * YAML:
 * ```yaml
 * amount: 4          # hunger points to restore
 * ```
 */
class ConsumeAction(private val amount: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        // The result is truncated, then raised to 1, so a computed 0.7 or -3 still restores one
        // point.
        val amt = amount.compute(level).toInt().coerceAtLeast(1)
        // With food at 18 and amt 4, the sum 22 is capped to 20.
        player.foodLevel = min(player.foodLevel + amt, 20)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): ConsumeAction? {
            val amt = parseScaling(section, "amount") ?: return null
            return ConsumeAction(amt)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
