/*
 * Turns lava under a walking player into stone and puts the lava back once it leaves range or the
 * player is cleaned up. Each execute call first prunes that player's tracked blocks, scheduling
 * restores for ones now too far away. It then scans a square under the feet and schedules
 * conversions for lava the player may break. A shared map keyed by player UUID holds each
 * converted block with its data from before conversion. All block writes are scheduled on the
 * region owning the block.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.util.ProtectionUtil
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class LavaWalkerAction(private val radius: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        val plugin = context.plugin
        val r = radius.compute(level).toInt()

        // Created on first use and kept across calls, so later calls and cleanup can restore what
        // earlier calls converted.
        val playerConverted = converted.getOrPut(player.uniqueId) { ConcurrentHashMap() }
        // The layer directly below the feet; every range check is measured from this block.
        val center = player.location.block.getRelative(0, -1, 0)

        // 1. Cleanup blocks that are no longer stone or out of range
        val iterator = playerConverted.entries.iterator()
        while (iterator.hasNext()) {
            val (block, originalData) = iterator.next()
            // If the block is no longer stone, stop tracking it. Lava is still waiting for its
            // conversion, so it stays tracked and can be restored.
            if (block.type != Material.STONE && block.type != Material.LAVA) {
                iterator.remove()
                continue
            }

            // Range is a square of half-width r horizontally, with one block of vertical slack so
            // stepping up or down keeps the previous layer; with r 2, a block 3 away on x is
            // restored.
            if (abs(block.x - center.x) > r || abs(block.z - center.z) > r || abs(block.y - center.y) > 1) {
                // Out of range, restore on the block's thread
                plugin.server.regionScheduler.run(plugin, block.location) { _ ->
                    restoreLava(block, originalData)
                }
                iterator.remove()
            }
        }

        // 2. Add new blocks under the player
        for (x in -r..r) {
            // Scans (2r+1) squared blocks on the center's layer, so r 2 checks 25 blocks.
            for (z in -r..r) {
                val block = center.getRelative(x, 0, z)

                // Skipping tracked blocks means each lava block is cloned and queued only once
                // until it leaves tracking.
                if (block.type == Material.LAVA && !playerConverted.containsKey(block)) {
                    // Check permissions
                    if (!ProtectionUtil.canBreak(player, block)) continue

                    // Store original data
                    playerConverted[block] = block.blockData.clone()

                    // Convert on the block's thread
                    plugin.server.regionScheduler.run(plugin, block.location) { _ ->
                        block.type = Material.STONE
                    }
                }
            }
        }
    }

    companion object {
        private val converted = ConcurrentHashMap<UUID, ConcurrentHashMap<Block, BlockData>>()

        fun cleanup(player: Player, plugin: JavaPlugin) {
            // Removing the entry first means the next execute for this player starts from an empty
            // map.
            val playerConverted = converted.remove(player.uniqueId) ?: return
            for ((block, originalData) in playerConverted) {
                // Lava still waiting for its conversion is restored after it.
                if (block.type == Material.STONE || block.type == Material.LAVA) {
                    plugin.server.regionScheduler.run(plugin, block.location) { _ ->
                        restoreLava(block, originalData)
                    }
                }
            }
        }

        private fun restoreLava(block: Block, originalData: BlockData) {
            // Writes back the whole saved block data rather than only the material, so the lava's
            // level comes back too.
            block.blockData = originalData
        }

        fun fromConfig(section: ConfigurationSection): LavaWalkerAction? {
            val radius = parseScaling(section, "radius") ?: return null
            return LavaWalkerAction(radius)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            // A nested section is tried before a plain value, so both forms of the key work; a
            // missing key gives null and fromConfig then returns null.
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            section.get(key)?.let { return ScalingFunction.fromConfig(it) }
            return null
        }
    }
}
