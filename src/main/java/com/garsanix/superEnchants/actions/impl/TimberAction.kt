/*
 * Fells a tree by breaking the logs connected to the log the player broke, up to a cap that scales
 * with the level. The search is breadth-first through all 26 surrounding blocks, including
 * diagonals. A visited set stops any log from being queued twice. Each break is handed to the
 * region scheduler for that block's location, so the breaks happen after the search has finished
 * reading block types.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.util.ProtectionUtil
import org.bukkit.Tag
import org.bukkit.block.Block
import org.bukkit.configuration.ConfigurationSection
import kotlin.collections.ArrayDeque

class TimberAction(private val maxBlocks: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val startBlock = context.block ?: return
        if (!Tag.LOGS.isTagged(startBlock.type)) return

        // The cap is truncated to an integer. A cap of 0 or less stops the loop before anything is
        // broken.
        val max = maxBlocks.compute(level).toInt()
        val tool = context.player.inventory.itemInMainHand
        val visited = mutableSetOf<Block>()
        val queue = ArrayDeque<Block>()
        queue.add(startBlock)
        visited.add(startBlock)
        var broken = 0

        while (queue.isNotEmpty() && broken < max) {
            val current = queue.removeFirst()
            // The starting log is not broken here and does not count toward the cap, but its
            // neighbours are still searched. With a cap of 3, three logs other than the start are
            // broken.
            if (current != startBlock) {
                // A log the player may not break is skipped together with its neighbours, so logs
                // reachable only through it are left standing.
                if (!ProtectionUtil.canBreak(context.player, current)) continue

                val loc = current.location
                context.plugin.server.regionScheduler.run(context.plugin, loc) {
                    current.breakNaturally(tool)
                }
                broken++
            }

            for (dx in -1..1) for (dy in -1..1) for (dz in -1..1) {
                if (dx == 0 && dy == 0 && dz == 0) continue
                val neighbor = current.getRelative(dx, dy, dz)
                if (Tag.LOGS.isTagged(neighbor.type) && neighbor !in visited) {
                    visited.add(neighbor)
                    queue.add(neighbor)
                }
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): TimberAction? {
            val maxBlocks = parseScaling(section, "max_blocks") ?: return null
            return TimberAction(maxBlocks)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            val value = section.get(key) ?: return null
            return ScalingFunction.fromConfig(value)
        }
    }
}
