/*
 * Adds extra damage to an entity-on-entity damage event, but only when every configured condition
 * holds. fromConfig reads the amount, the multiplier flag and an optional conditions subsection to
 * build the action. execute checks the event type and target first, then each condition in turn,
 * returning early on the first one that fails. Only when all checks pass does it change the
 * event's damage, either by adding the scaled bonus or by scaling the damage.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.World
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Animals
import org.bukkit.entity.EntityType
import org.bukkit.event.entity.EntityDamageByEntityEvent

/**
 * Precondition-gated bonus damage.
 */
class BonusDamageAction(
    private val amount: ScalingFunction,
    private val isMultiplier: Boolean,
    private val sneaking: Boolean,
    private val nightTime: Boolean,
    private val lowHealth: Double,       // absolute health threshold; 0 disables the check
    private val dimension: String?,
    private val targetTypes: List<EntityType>,
    private val passiveMobs: Boolean
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // Any other event type, or a context without a target, makes the action do nothing.
        val event = context.event as? EntityDamageByEntityEvent ?: return
        val target = context.target ?: return

        // Sneaking check
        if (sneaking && !context.player.isSneaking) return

        // Night time check (world time of 13000 or later counts as night)
        if (nightTime) {
            val time = context.player.world.time
            if (time < 13000) return
        }

        // Low health check
        if (lowHealth > 0) {
            // Health equal to the threshold still passes: with a threshold of 6.0, health 6.0 gets
            // the bonus but 6.5 does not.
            val health = context.player.health
            if (health > lowHealth) return
        }

        // Dimension check
        if (dimension != null) {
            // Any name not listed falls back to NORMAL, so "overworld" or a misspelling both
            // require the overworld.
            val env = when (dimension.uppercase()) {
                "NETHER", "THE_NETHER" -> World.Environment.NETHER
                "END", "THE_END" -> World.Environment.THE_END
                else -> World.Environment.NORMAL
            }
            if (context.player.world.environment != env) return
        }

        // Target type check
        if (targetTypes.isNotEmpty() && !targetTypes.contains(target.type)) return

        // Passive mobs check
        if (passiveMobs && target !is Animals) return

        // In multiplier mode the bonus is a fraction: a bonus of 0.25 on 8 damage gives 8 * 1.25 =
        // 10, while additive mode gives 8.25.
        val bonus = amount.compute(level)
        if (isMultiplier) {
            event.damage *= (1.0 + bonus)
        } else {
            event.damage += bonus
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): BonusDamageAction? {
            // Without a parsable amount the whole action is rejected and null is returned.
            val amount = parseScaling(section, "amount") ?: return null
            val isMultiplier = section.getBoolean("multiplier", false)

            // When the conditions subsection is absent, every check keeps its disabled default
            // (false, 0.0, null or an empty list).
            val conditions = section.getConfigurationSection("conditions")
            val sneaking = conditions?.getBoolean("sneaking", false) ?: false
            val nightTime = conditions?.getBoolean("night_time", false) ?: false
            val lowHealth = conditions?.getDouble("low_health", 0.0) ?: 0.0
            val dimension = conditions?.getString("dimension")
            val passiveMobs = conditions?.getBoolean("passive_mobs", false) ?: false

            // Names that EntityType.valueOf rejects are dropped; if all are dropped, the empty
            // list disables the type check.
            val targetTypes = conditions?.getStringList("target_types")?.mapNotNull {
                try { EntityType.valueOf(it.uppercase()) } catch (e: Exception) { null }
            } ?: emptyList()

            return BonusDamageAction(amount, isMultiplier, sneaking, nightTime, lowHealth, dimension, targetTypes, passiveMobs)
        }

        /**
         * A subsection is parsed as structured scaling; otherwise the raw value is passed on, and
         * a missing key yields null.
         */
        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            val raw = section.get(key) ?: return null
            return ScalingFunction.fromConfig(raw)
        }
    }
}
