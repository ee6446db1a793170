/*
 * Creates an explosion where a projectile landed and then removes that projectile, with a strength
 * computed from the enchantment level. The blast point is the hit projectile's location from a
 * ProjectileHitEvent, or else the context target's location; with neither, nothing happens. Both
 * the explosion and the removal run in one task on the region scheduler for that location.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Projectile
import org.bukkit.event.entity.ProjectileHitEvent

class ExplodeProjectileAction(
    private val power: ScalingFunction,
    private val fire: Boolean,
    private val breakBlocks: Boolean,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        // Any other event type gives null here, which turns the projectile removal below into a
        // no-op.
        val projEvent = context.event as? ProjectileHitEvent
        val loc = projEvent?.entity?.location
            ?: context.target?.location
            ?: return
        val p = power.compute(level).toFloat()
        val projectile: Projectile? = projEvent?.entity
        // The location was captured before scheduling, so the blast point stays fixed even if the
        // projectile moves before the task runs.
        context.plugin.server.regionScheduler.run(context.plugin, loc) {
            // The acting player is passed as the explosion's source entity.
            loc.world.createExplosion(loc, p, fire, breakBlocks, context.player)
            projectile?.remove()
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): ExplodeProjectileAction? {
            val power = parseScaling(section, "power") ?: return null
            return ExplodeProjectileAction(
                power = power,
                fire = section.getBoolean("fire", false),
                breakBlocks = section.getBoolean("break_blocks", false),
            )
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            // A nested section is parsed first; otherwise the raw value, such as a plain number,
            // goes to the same factory, and a missing key gives null, so fromConfig builds no
            // action.
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
