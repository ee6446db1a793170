/*
 * On a block break event, replaces the block's normal drops with its smelted result from the
 * shared smelt map and shows a flame effect. Block types with no entry in the map are ignored.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.util.BlockBreakUtil
import org.bukkit.Particle
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.inventory.ItemStack

/**
 * Automatically smelts blocks using the shared smelt map from BlockBreakUtil.
 */
class AutosmeltAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val block = context.block ?: return
        val event = context.event
        if (event !is BlockBreakEvent) return

        // Unmapped block types leave the event untouched, so the vanilla drops stay.
        val smelted = BlockBreakUtil.smeltMap[block.type] ?: return // no smelt = no-op

        // Vanilla drops are turned off and exactly one smelted item is dropped.
        event.isDropItems = false
        // Each block.location call returns a new Location, so this add and the one below each give
        // the block centre without adding their offsets together.
        block.world.dropItemNaturally(block.location.add(0.5, 0.5, 0.5), ItemStack(smelted))
        block.world.spawnParticle(
            Particle.FLAME,
            block.location.add(0.5, 0.5, 0.5),
            5
        )
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): AutosmeltAction {
            return AutosmeltAction()
        }
    }
}
