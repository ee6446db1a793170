/*
 * Moves hunger points from a targeted player to the acting player, with the amount computed from
 * the enchantment level; a target that is not a player is ignored.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player

class FeastAction(
    private val amount: ScalingFunction,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        val target = context.target as? Player ?: return
        // The amount is truncated to an Int and then raised to at least 1, so a scaled value of
        // 0.4 still takes one point.
        val amt = amount.compute(level).toInt().coerceAtLeast(1)
        // Only what the target has is taken, and the receiver is capped at 20: with food 3 and amt
        // 5 the target loses 3, and a player at 19 ends at 20, so 2 points vanish.
        val stolen = amt.coerceAtMost(target.foodLevel)
        target.foodLevel = (target.foodLevel - stolen).coerceAtLeast(0)
        context.player.foodLevel = (context.player.foodLevel + stolen).coerceAtMost(20)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): FeastAction? {
            val amount = parseScaling(section, "amount") ?: return null
            return FeastAction(amount)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
