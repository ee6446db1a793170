/*
 * Deals a level-scaled share of an entity damage event's damage to the context's target, with the
 * player credited as the source. Any other event type, or a missing target, does nothing.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.entity.EntityDamageByEntityEvent

class ReflectDamageAction(
    private val percentage: ScalingFunction,
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val target = context.target ?: return
        val event = context.event as? EntityDamageByEntityEvent ?: return
        // The computed percentage is a plain multiplier. With 10 damage, a computed 0.25 reflects
        // 2.5, while a computed 25 would deal 250.
        val reflectAmount = event.damage * percentage.compute(level)
        target.damage(reflectAmount, context.player)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): ReflectDamageAction? {
            // Returns null when percentage is absent.
            val percentage = parseScaling(section, "percentage") ?: return null
            return ReflectDamageAction(percentage)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            val raw = section.get(key) ?: return null
            return ScalingFunction.fromConfig(raw)
        }
    }
}
