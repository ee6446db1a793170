/*
 * Spawns a level-scaled number of arrows at random points in a square above the target and sends
 * them straight down. The acting player is set as shooter. fromConfig needs both the arrow count
 * and the radius.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.AbstractArrow
import org.bukkit.entity.Arrow
import org.bukkit.entity.EntityType
import org.bukkit.util.Vector
import kotlin.random.Random

/**
 * Spawns arrows raining down on the target location.
 */
class ArrowRainAction(
    private val arrows: ScalingFunction,
    private val radius: ScalingFunction
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // Without a target the action does nothing.
        val target = context.target ?: return
        val count = arrows.compute(level).toInt()
        val r = radius.compute(level)
        val world = target.world
        // Arrows start 15 blocks above the target's position.
        val center = target.location.clone().add(0.0, 15.0, 0.0)

        for (i in 0 until count) {
            // The offset lies in [-r, r), so the spread is a square, not a circle; with r = 3 and
            // a random value of 0.9 the offset is 0.4 × 6 = 2.4.
            val offsetX = (Random.nextDouble() - 0.5) * r * 2
            val offsetZ = (Random.nextDouble() - 0.5) * r * 2
            val spawnLoc = center.clone().add(offsetX, 0.0, offsetZ)

            val arrow = world.spawnEntity(spawnLoc, EntityType.ARROW) as Arrow
            // A fixed downward velocity of 2 blocks per tick, with no horizontal part.
            arrow.velocity = Vector(0.0, -2.0, 0.0)
            arrow.shooter = context.player
            // Pickup is disallowed so the rain does not hand out arrows. The damage of 4.0 stays
            // the same at every level.
            arrow.pickupStatus = AbstractArrow.PickupStatus.DISALLOWED
            arrow.damage = 4.0
        }
    }

    companion object {
        /**
         * If either key is missing, the result is null.
         */
        fun fromConfig(section: ConfigurationSection): ArrowRainAction? {
            val arrows = parseScaling(section, "arrows") ?: return null
            val radius = parseScaling(section, "radius") ?: return null
            return ArrowRainAction(arrows, radius)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
