/*
 * Strikes lightning at a target or, without one, at the first solid block along the player's gaze
 * within a level-scaled range. The strike is scheduled on the region owning that spot, and a flag
 * chooses a real strike or a harmless visual one.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.Location
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.LivingEntity
import org.bukkit.event.entity.EntityDamageByEntityEvent

class LightningAction(private val damage: Boolean, private val range: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // An explicit target wins; otherwise the damaged entity of a damage-by-entity event is
        // used if it is living.
        val target = context.target ?: (context.event as? EntityDamageByEntityEvent)?.entity as? LivingEntity
        val location: Location

        if (target != null) {
            location = target.location
        } else {
            val player = context.player
            val r = range.compute(level)
            val eye = player.eyeLocation
            val dir = eye.direction

            var strikePos: Location? = null
            // Raycast in 0.5 increments
            var dist = 1.0
            // Sampling starts 1.0 in front of the eyes; with range 3 the points are 1.0, 1.5, 2.0,
            // 2.5 and 3.0.
            while (dist <= r) {
                val pos = eye.clone().add(dir.clone().multiply(dist))
                if (!player.world.getBlockAt(pos).isPassable) {
                    strikePos = pos
                    break
                }
                dist += 0.5
            }

            if (strikePos != null) {
                location = strikePos
            } else {
                // Nothing solid within range, so the strike lands at full range along the gaze,
                // possibly in the air.
                location = eye.add(dir.multiply(r))
            }
        }

        val world = context.player.world
        // Use region scheduler for location-based spawning
        context.plugin.server.regionScheduler.run(context.plugin, location) { _ ->
            if (damage) {
                world.strikeLightning(location)
            } else {
                world.strikeLightningEffect(location)
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): LightningAction {
            val damage = section.getBoolean("damage", true)
            // Range defaults to 50 and damage to true when their keys are absent.
            val range = section.get("range")?.let { ScalingFunction.fromConfig(it) }
                ?: ScalingFunction.fromConfig(50.0)
            return LightningAction(damage, range)
        }
    }
}
