/*
 * Builds one potion effect from level-scaled duration and amplifier and applies it to the living
 * entities within a level-scaled radius of the acting player, leaving the player out. fromConfig
 * reads the effect name and scaling values from a config section and returns null if a required
 * one is missing. execute recomputes every value on each call, so a higher level changes all three
 * numbers at once.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.Registry
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.LivingEntity
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.NamespacedKey

/**
 * Applies a potion effect to living entities within a configurable radius.
 */
class AreaPotionEffectAction(
    private val effectType: PotionEffectType,
    private val duration: ScalingFunction,
    private val amplifier: ScalingFunction,
    private val radius: ScalingFunction,
    private val particles: Boolean,
    private val icon: Boolean
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        val r = radius.compute(level)
        // The computed values are truncated toward zero, so a duration of 99.9 becomes 99 ticks
        // and an amplifier of 1.7 becomes 1.
        val durationTicks = duration.compute(level).toInt()
        val amp = amplifier.compute(level).toInt()

        val effect = PotionEffect(
            effectType, durationTicks, amp,
            false, // ambient
            particles, // particles
            icon // icon
        )

        // Apply to entities near the player
        for (entity in player.getNearbyEntities(r, r, r)) {
            // Non-living entities and the player themselves are skipped, so the caster never
            // receives the effect.
            if (entity is LivingEntity && entity != player) {
                // The effect is queued on each entity's own scheduler rather than applied
                // directly, and no retired callback is given, so nothing runs for an entity
                // removed first.
                entity.scheduler.run(context.plugin, { _ ->
                    entity.addPotionEffect(effect)
                }, null)
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): AreaPotionEffectAction? {
            // The name is lowercased and looked up in the minecraft namespace, so "SPEED" resolves
            // to minecraft:speed.
            val effectName = section.getString("effect") ?: return null
            @Suppress("DEPRECATION")
            val effectType = Registry.POTION_EFFECT_TYPE
                .get(NamespacedKey.minecraft(effectName.lowercase())) ?: return null

            val duration = parseScaling(section, "duration") ?: return null
            // Only the amplifier is optional; it falls back to a scaling built from 0.
            val amplifier = parseScaling(section, "amplifier") ?: ScalingFunction.fromConfig(0)
            val radius = parseScaling(section, "radius") ?: return null
            val particles = section.getBoolean("particles", true)
            val icon = section.getBoolean("icon", true)

            return AreaPotionEffectAction(effectType, duration, amplifier, radius, particles, icon)
        }

        /**
         * A nested section is checked before the plain value, because section.get would also
         * return the section object itself.
         */
        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
