/*
 * Pulls an entity toward the acting player at a speed computed from the enchantment level. In a
 * fishing event the caught entity is pulled, and an item or an empty catch does nothing. With any
 * other event the context target is pulled, and with no target nothing happens.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.LivingEntity
import org.bukkit.event.player.PlayerFishEvent

class HookAction(
    private val power: ScalingFunction,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        val fishEvent = context.event as? PlayerFishEvent
        val player = context.player
        val p = power.compute(level)

        // A fishing event never falls back to the context target, even when the catch is not a
        // living entity.
        val target: LivingEntity = if (fishEvent != null) {
            fishEvent.caught as? LivingEntity ?: return
        } else {
            context.target ?: return
        }

        val direction = player.location.toVector().subtract(target.location.toVector()).normalize()
        // The current motion is replaced, not added to, so power 1.5 gives a speed of 1.5 along
        // the line to the player, set directly rather than through a scheduler.
        target.velocity = direction.multiply(p)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): HookAction? {
            val power = parseScaling(section, "power") ?: return null
            return HookAction(power)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
