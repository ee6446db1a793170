/*
 * Knocks every living entity near the player outward, with both the search distance and the push
 * strength scaled by level. Each entity gets a direction pointing away from the player, and the
 * new velocity is posted to that entity's own scheduler. Both scalings must be present in config,
 * or no action is built.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.LivingEntity

class ShockwaveAction(
    private val radius: ScalingFunction,
    private val power: ScalingFunction
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        // r is passed as each half-size of the search box, so a radius of 4 searches an 8-block
        // cube, corners included.
        val r = radius.compute(level)
        val p = power.compute(level)

        // Find all entities in radius and push them away
        player.getNearbyEntities(r, r, r)
            .filterIsInstance<LivingEntity>()
            .filter { it != player }
            .forEach { entity ->
                // Calculate direction from player to entity
                val direction = entity.location.toVector()
                    .subtract(player.location.toVector())
                    .normalize()

                // Add upward component for pushback effect
                direction.y = 0.3

                // The y of 0.3 is set after normalizing and replaces the vertical part. With power
                // 2, an entity level with the player gets roughly (2x, 0.6, 2z), where x and z
                // form the unit horizontal direction.
                val velocity = direction.multiply(p)

                // The velocity is replaced, not added to, so any motion the entity had is dropped
                // when the task runs.
                entity.scheduler.run(context.plugin, { _ ->
                    // Apply velocity
                    entity.velocity = velocity
                }, null)
            }
    }

    companion object {
        /**
         * If either key is missing, the whole action is null.
         */
        fun fromConfig(section: ConfigurationSection): ShockwaveAction? {
            val radius = parseScaling(section, "radius") ?: return null
            val power = parseScaling(section, "power") ?: return null
            return ShockwaveAction(radius, power)
        }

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
