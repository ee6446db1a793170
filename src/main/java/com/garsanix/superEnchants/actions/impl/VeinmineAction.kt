/*
 * Mines a whole ore vein when the player breaks an ore block. The action checks that the block is
 * one of the ore types in BlockBreakUtil, works out the block cap from the level, and hands the
 * rest of the work to BlockBreakUtil.veinmine.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.util.BlockBreakUtil
import org.bukkit.configuration.ConfigurationSection

class VeinmineAction(private val maxBlocks: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val startBlock = context.block ?: return
        if (startBlock.type !in BlockBreakUtil.oreTypes) return

        // The scaled value is truncated, so 4.7 becomes a cap of 4 blocks.
        val max = maxBlocks.compute(level).toInt()
        val tool = context.player.inventory.itemInMainHand

        BlockBreakUtil.veinmine(
            startBlock = startBlock,
            player = context.player,
            item = tool,
            maxBlocks = max,
            plugin = context.plugin
        )
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): VeinmineAction? {
            val maxBlocks = parseScaling(section, "max_blocks") ?: return null
            return VeinmineAction(maxBlocks)
        }

        /**
         * The key can hold a nested section or a plain value, and each is passed to the matching
         * ScalingFunction.fromConfig overload. A missing key gives null, which makes fromConfig
         * reject the whole action.
         */
        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            val value = section.get(key) ?: return null
            return ScalingFunction.fromConfig(value)
        }
    }
}
