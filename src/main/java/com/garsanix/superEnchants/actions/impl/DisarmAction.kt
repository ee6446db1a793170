/*
 * Moves the target player's main-hand item onto the ground at their location, doing nothing for
 * non-player targets or an empty hand.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player

/**
 * Removes the target player's held item (main hand) and drops it at their location.
 */
class DisarmAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.target as? Player ?: return
        val held = player.inventory.itemInMainHand
        if (held.type == Material.AIR) return

        // The copy is taken before the hand is cleared, so the dropped item keeps the held stack's
        // contents.
        val drop = held.clone()
        player.inventory.setItemInMainHand(null)
        player.world.dropItemNaturally(player.location, drop)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): DisarmAction = DisarmAction()
    }
}
