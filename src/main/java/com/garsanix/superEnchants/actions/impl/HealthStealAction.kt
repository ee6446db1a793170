/*
 * Damages the context target on behalf of the acting player and heals the player by the health the
 * target actually lost, with the amount computed from the enchantment level.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection

class HealthStealAction(
    private val amount: ScalingFunction,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        val target = context.target ?: return
        val steal = amount.compute(level)
        // Damage is capped at the target's current health, e.g. steal 6 against 4 health deals 4
        // and heals 4. Armour or a cancelled hit lowers the health lost, and so the healing.
        val healthBefore = target.health
        target.damage(steal.coerceAtMost(healthBefore), context.player)
        // This is measured after damage() returns, and a negative difference, as when the target's
        // health went up, counts as zero, so this step never lowers the player's health.
        val actualDamage = (healthBefore - target.health).coerceAtLeast(0.0)
        // Max health falls back to 20 when the attribute name cannot be resolved or the player
        // lacks it; for example 18 health plus 4 stolen ends at 20.
        val maxHealth = AttributeModifierAction.resolveAttribute("max_health")
            ?.let { context.player.getAttribute(it)?.value ?: 20.0 } ?: 20.0
        context.player.health = (context.player.health + actualDamage).coerceAtMost(maxHealth)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): HealthStealAction? {
            val amount = parseScaling(section, "amount") ?: return null
            return HealthStealAction(amount)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
