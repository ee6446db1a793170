/*
 * Halves the current health of the context's target, whatever the level; with no target it does
 * nothing.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection

class ThanosAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val target = context.target ?: return
        target.health = target.health / 2.0
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): ThanosAction {
            return ThanosAction()
        }
    }
}
