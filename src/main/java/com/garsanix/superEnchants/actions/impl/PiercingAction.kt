/*
 * Lets an arrow that hits an entity carry on by spawning a fresh arrow at the hit point with the
 * same velocity and damage. Each new arrow gets a pierceLevel one higher than the arrow it
 * replaces. execute does nothing once that count reaches the level-scaled maximum.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.AbstractArrow
import org.bukkit.entity.Arrow
import org.bukkit.entity.EntityType
import org.bukkit.event.entity.ProjectileHitEvent

class PiercingAction(
    private val maxPierces: ScalingFunction,
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // Only entity hits by plain arrows qualify. Block hits, other projectiles and other event
        // types all return early.
        val event = context.event as? ProjectileHitEvent ?: return
        val arrow = event.entity as? Arrow ?: return
        val hitEntity = event.hitEntity ?: return

        // The maximum is truncated, so a scaled 2.7 gives 2. Arrows at pierceLevel 0 and 1 then
        // spawn a follow-up, and an arrow at pierceLevel 2 stops.
        val pierces = maxPierces.compute(level).toInt()
        val currentPierces = arrow.pierceLevel

        if (currentPierces >= pierces) return

        // Spawn a new arrow that continues from the hit point
        val newArrow = arrow.world.spawnEntity(
            arrow.location,
            EntityType.ARROW,
        ) as Arrow

        // Copy velocity and properties
        newArrow.velocity = arrow.velocity
        newArrow.shooter = context.player
        newArrow.pickupStatus = AbstractArrow.PickupStatus.DISALLOWED
        // This incremented value is what the limit check reads if the new arrow later triggers
        // this action.
        newArrow.pierceLevel = currentPierces + 1
        newArrow.damage = arrow.damage
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): PiercingAction? {
            // Returns null when max_pierces is absent, reading it as a nested section or a raw
            // value like the radius in MultiBreakAction.
            val maxPierces = parseScaling(section, "max_pierces") ?: return null
            return PiercingAction(maxPierces)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            val raw = section.get(key) ?: return null
            return ScalingFunction.fromConfig(raw)
        }
    }
}
