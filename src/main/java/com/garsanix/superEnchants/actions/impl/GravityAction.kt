/*
 * Pulls every living entity inside a box around the acting player toward that player, with radius
 * and pull strength both computed from the enchantment level. Each direction is worked out at
 * once, and each velocity change is handed to that entity's own scheduler.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.LivingEntity

class GravityAction(
    private val radius: ScalingFunction,
    private val power: ScalingFunction,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        val r = radius.compute(level)
        val p = power.compute(level)
        // The radius is a half-extent on each axis, so radius 3 covers a 6×6×6 box, not a sphere.
        for (entity in player.getNearbyEntities(r, r, r)) {
            if (entity !is LivingEntity || entity == player) continue
            // Player minus entity points from the entity to the player, and normalising it to
            // length 1 makes power alone set the speed, so p = 2 gives a speed of 2 toward the
            // player.
            val direction = player.location.toVector().subtract(entity.location.toVector()).normalize()
            val velocity = direction.multiply(p)
            // The velocity is replaced rather than added to, and the null second argument means
            // nothing runs if the entity is retired first.
            entity.scheduler.run(context.plugin, {
                entity.velocity = velocity
            }, null)
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): GravityAction? {
            val radius = parseScaling(section, "radius") ?: return null
            val power = parseScaling(section, "power") ?: return null
            return GravityAction(radius, power)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
