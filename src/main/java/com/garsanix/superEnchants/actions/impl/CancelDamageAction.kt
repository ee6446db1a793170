package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.Cancellable

/**
 * Cancels the incoming damage event. If a low health threshold is configured, the
 * event is only cancelled while the player's health is at or below it.
 *
 * YAML:
 * ```yaml
 * conditions:
 *   low_health: 10.0        # only cancel if player HP <= 10 (optional)
 * ```
 */
class CancelDamageAction(private val lowHealth: Double) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // A threshold of 0.0 cancels every hit. With 10.0, health 10.0 cancels and health 10.5
        // does not.
        if (lowHealth > 0.0 && context.player.health > lowHealth) return
        (context.event as? Cancellable)?.isCancelled = true
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): CancelDamageAction {
            val cond = section.getConfigurationSection("conditions")
            // A missing `conditions` section or `low_health` key gives 0.0, so the hit is always
            // cancelled.
            val lowHealth = cond?.getDouble("low_health", 0.0) ?: 0.0
            return CancelDamageAction(lowHealth)
        }
    }
}
