/*
 * Replants wheat, carrots, potatoes, beetroots and nether wart where such a block was broken. It
 * acts two ticks later through the region scheduler for that location, and only if the spot is air
 * by then.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.util.ProtectionUtil
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection

class ReplantAction : Action {

    /**
     * Each crop block maps to itself, because the block placed back is the same material that was
     * broken. The keys also double as the list of crops handled.
     */
    private val cropSeeds = mapOf(
        Material.WHEAT to Material.WHEAT,
        Material.CARROTS to Material.CARROTS,
        Material.POTATOES to Material.POTATOES,
        Material.BEETROOTS to Material.BEETROOTS,
        Material.NETHER_WART to Material.NETHER_WART,
    )

    override fun execute(context: ActionContext, level: Int) {
        val block = context.block ?: return
        // Any other block type returns without scheduling anything.
        val cropType = cropSeeds[block.type] ?: return
        val location = block.location
        val player = context.player

        // Replant after 2 ticks if the spot is empty
        context.plugin.server.regionScheduler.runDelayed(
            context.plugin,
            location,
            { _ ->
                val replaceBlock = location.block
                // The block is re-read from the saved location when the task runs, so anything
                // placed there during the delay is left alone.
                if (replaceBlock.type == Material.AIR) {
                    // The replant is skipped if protection would not let this player break that
                    // block.
                    if (!ProtectionUtil.canBreak(player, replaceBlock)) return@runDelayed
                    replaceBlock.type = cropType
                }
            },
            2L,
        )
    }

    companion object {
        /**
         * Takes no settings; the section is ignored.
         */
        fun fromConfig(section: ConfigurationSection): ReplantAction {
            return ReplantAction()
        }
    }
}
