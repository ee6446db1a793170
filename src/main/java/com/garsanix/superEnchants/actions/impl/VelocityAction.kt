/*
 * Builds a level-scaled push from a config section and adds it to the velocity of either the
 * acting player or the context target. fromConfig reads direction, power, apply_to and
 * no_fall_damage once, and execute uses them each time the action runs. execute picks the entity,
 * builds a vector from the player's facing or from the player's position relative to the target,
 * and adds it to the entity's current velocity. When no_fall_damage is set and the pushed entity
 * is a player, execute also records an expiry time in a map shared by all instances.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.util.Vector

class VelocityAction(
    private val direction: String,
    private val power: ScalingFunction,
    private val applyToTarget: Boolean,
    private val noFallDamage: Boolean
) : Action {

    companion object {
        /**
         * Shared by every instance and safe for concurrent writes. It maps a player's UUID to the
         * epoch millisecond at which the no-fall-damage window ends. This class only writes
         * entries and never removes them.
         */
        val noFallDamageExpiry: ConcurrentHashMap<UUID, Long> = ConcurrentHashMap()

        /**
         * Returns null only when power can't be parsed. Direction is kept as raw text and matched
         * case-insensitively in execute. apply_to means the target only when it reads "TARGET" in
         * any case; any other value means the player.
         */
        fun fromConfig(section: ConfigurationSection): VelocityAction? {
            val direction = section.getString("direction", "UP")!!
            val power = parseScaling(section, "power") ?: return null
            val applyTo = section.getString("apply_to", "SELF")!!
            val noFallDamage = section.getBoolean("no_fall_damage", false)
            return VelocityAction(
                direction,
                power,
                applyTo.uppercase() == "TARGET",
                noFallDamage
            )
        }

        /**
         * Tries the key as a nested section first, then as a plain value. A missing key gives
         * null.
         */
        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            val raw = section.get(key) ?: return null
            return ScalingFunction.fromConfig(raw)
        }
    }

    override fun execute(context: ActionContext, level: Int) {
        // With apply_to TARGET and no target in the context, the action does nothing.
        val entity: LivingEntity = if (applyToTarget) context.target ?: return else context.player
        val p = power.compute(level)

        // Every direction is taken from the player's facing, even when the target is the entity
        // being pushed. An unknown direction falls back to UP. For example, BACKWARD at power 1.5
        // is the unit look vector times -1.5.
        val velocity = when (direction.uppercase()) {
            "UP" -> Vector(0.0, p, 0.0)
            "DOWN" -> Vector(0.0, -p, 0.0)
            "BACKWARD" -> context.player.location.direction.normalize().multiply(-p)
            "FORWARD", "LOOK" -> context.player.location.direction.normalize().multiply(p)
            "AWAY" -> {
                // AWAY does nothing without a target. The vector points from the target toward the
                // player and is scaled to length p.
                val target = context.target ?: return
                val away = context.player.location.toVector()
                    .subtract(target.location.toVector())
                    .normalize()
                away.multiply(p)
            }
            else -> Vector(0.0, p, 0.0)
        }

        // Adds to the current velocity instead of replacing it, so existing momentum is kept.
        entity.velocity = entity.velocity.add(velocity)

        if (noFallDamage && entity is Player) {
            // Sets the expiry to 30,000 ms after now. A repeat trigger overwrites the entry and so
            // extends the window.
            noFallDamageExpiry[entity.uniqueId] = System.currentTimeMillis() + 30000L
        }
    }
}
