/*
 * Stops the item from losing durability by cancelling the item-damage event. Any other event type
 * is ignored.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.player.PlayerItemDamageEvent

class UnbreakableAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val event = context.event as? PlayerItemDamageEvent ?: return
        event.isCancelled = true
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): UnbreakableAction {
            return UnbreakableAction()
        }
    }
}
