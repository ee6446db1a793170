/*
 * Applies a potion effect whose duration and amplifier scale with enchant level. It goes to the
 * context's target, or to the player when there is no target. fromConfig resolves the effect name
 * through the minecraft-namespaced potion effect registry. It reads each scaled value from a
 * nested section or a raw value.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.NamespacedKey
import org.bukkit.Registry
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType

class PotionEffectAction(
    private val effectType: PotionEffectType,
    private val duration: ScalingFunction,
    private val amplifier: ScalingFunction,
    private val particles: Boolean,
    private val icon: Boolean,
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // With no target in the context, the effect lands on the player.
        val target = context.target ?: context.player
        // Duration is in ticks, so on a normal 20-tick-per-second server a computed 100 gives five
        // seconds.
        val durationTicks = duration.compute(level).toInt()
        // Amplifier 0 is the first effect level, so a computed 1.0 gives level II.
        val amp = amplifier.compute(level).toInt()

        // The fourth constructor argument turns ambient styling off; particles and icon come from
        // config.
        target.addPotionEffect(
            PotionEffect(effectType, durationTicks, amp, false, particles, icon)
        )
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): PotionEffectAction? {
            val effectName = section.getString("effect") ?: return null
            // The name is lowercased into the minecraft namespace, so "SPEED" looks up
            // minecraft:speed. An unknown name rejects the action.
            val key = NamespacedKey.minecraft(effectName.lowercase())
            val effectType = Registry.POTION_EFFECT_TYPE.get(key) ?: return null
            // Unlike the required keys in the other actions, a missing duration or amplifier does
            // not reject the action. The null from section.get is passed on to
            // ScalingFunction.fromConfig as it is.
            val duration = parseDuration(section)
            val amplifier = parseAmplifier(section)
            // particles and icon both default to true when the keys are absent.
            val particles = section.getBoolean("particles", true)
            val icon = section.getBoolean("icon", true)
            return PotionEffectAction(effectType, duration, amplifier, particles, icon)
        }

        private fun parseDuration(section: ConfigurationSection): ScalingFunction {
            val durSection = section.getConfigurationSection("duration")
            if (durSection != null) return ScalingFunction.fromConfig(durSection)
            return ScalingFunction.fromConfig(section.get("duration"))
        }

        private fun parseAmplifier(section: ConfigurationSection): ScalingFunction {
            val ampSection = section.getConfigurationSection("amplifier")
            if (ampSection != null) return ScalingFunction.fromConfig(ampSection)
            return ScalingFunction.fromConfig(section.get("amplifier"))
        }
    }
}
