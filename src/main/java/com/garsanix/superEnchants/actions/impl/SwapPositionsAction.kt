/*
 * Swaps the places of the player and the target while each keeps the direction it was facing. It
 * does nothing without a target, and it reads nothing from config.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection

class SwapPositionsAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val target = context.target ?: return
        // Both locations are cloned before editing, so changing yaw and pitch doesn't touch the
        // locations returned by the entities.
        val playerLoc = context.player.location.clone()
        val targetLoc = target.location.clone()

        // Keep facing directions
        targetLoc.yaw = context.player.location.yaw
        targetLoc.pitch = context.player.location.pitch
        playerLoc.yaw = target.location.yaw
        playerLoc.pitch = target.location.pitch

        // Both teleports use the snapshots taken above, so neither depends on the other having
        // finished.
        context.player.teleportAsync(targetLoc)
        target.teleportAsync(playerLoc)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): SwapPositionsAction {
            return SwapPositionsAction()
        }
    }
}
