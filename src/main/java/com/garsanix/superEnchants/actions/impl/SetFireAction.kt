/*
 * Sets living entities on fire for a number of ticks scaled by level, either every living entity
 * in a box around the player or only the context's target. The duration comes from a
 * ScalingFunction read from either a nested section or a plain value. Each change is posted to the
 * entity's own scheduler, and the new value never shortens a longer burn.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.LivingEntity

class SetFireAction(
    private val duration: ScalingFunction,
    private val radius: Double
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // The scaled value is cut down to whole ticks, so 45.9 becomes 45.
        val durationTicks = duration.compute(level).toInt()

        // Any radius above zero switches to area mode, which ignores the target field. Zero or a
        // negative radius, the default, burns only the target and does nothing when there is none.
        if (radius > 0) {
            // Set fire in area around player
            context.player.getNearbyEntities(radius, radius, radius)
                .filterIsInstance<LivingEntity>()
                .filter { it != context.player }
                .forEach { entity ->
                    val newTicks = maxOf(entity.fireTicks, durationTicks)
                    entity.scheduler.run(context.plugin, { _ ->
                        entity.fireTicks = newTicks
                    }, null)
                }
        } else {
            // Set fire on single target
            val target = context.target ?: return
            // Taking the larger value keeps a longer existing burn: 200 ticks remaining against
            // 100 computed stays 200.
            val newTicks = maxOf(target.fireTicks, durationTicks)
            target.scheduler.run(context.plugin, { _ ->
                target.fireTicks = newTicks
            }, null)
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): SetFireAction? {
            val duration = parseScaling(section, "duration") ?: return null
            val radius = section.getDouble("radius", 0.0)
            return SetFireAction(duration, radius)
        }

        /**
         * A nested section is tried first. Otherwise the raw value goes to the other fromConfig
         * overload, and a missing key yields null, which makes fromConfig reject the action.
         */
        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val subSection = section.getConfigurationSection(key)
            if (subSection != null) {
                return ScalingFunction.fromConfig(subSection)
            }
            val value = section.get(key) ?: return null
            return ScalingFunction.fromConfig(value)
        }
    }
}
