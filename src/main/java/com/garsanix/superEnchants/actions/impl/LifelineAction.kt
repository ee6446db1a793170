/*
 * Cancels a damage event that would kill the player and leaves them at one health point instead.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.entity.EntityDamageEvent

class LifelineAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val event = context.event as? EntityDamageEvent ?: return
        val player = context.player

        // Damage equal to current health counts as lethal: 6.0 damage at 6.0 health is cancelled,
        // 5.9 passes through.
        if (event.finalDamage < player.health) return

        event.isCancelled = true
        player.health = 1.0
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): LifelineAction {
            return LifelineAction()
        }
    }
}
