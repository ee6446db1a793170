/*
 * Sends a broken block's drops straight into the player's inventory, working out the drops for the
 * tool in their main hand.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.block.BlockBreakEvent

class VacuumDropsAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val block = context.block ?: return
        val event = context.event as? BlockBreakEvent ?: return
        val player = context.player

        val drops = block.getDrops(player.inventory.itemInMainHand)
        // World drops are switched off before the items are given, so each drop is delivered only
        // once.
        event.isDropItems = false

        for (drop in drops) {
            // addItem returns the stacks that did not fit, and these are dropped at the centre of
            // the block.
            val overflow = player.inventory.addItem(drop)
            for ((_, item) in overflow) {
                block.world.dropItemNaturally(block.location.add(0.5, 0.5, 0.5), item)
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): VacuumDropsAction {
            return VacuumDropsAction()
        }
    }
}
