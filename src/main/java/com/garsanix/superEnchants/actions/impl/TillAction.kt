/*
 * Turns grass and dirt around a right-clicked block into farmland, over a square whose radius
 * grows with the level.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.util.ProtectionUtil
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.player.PlayerInteractEvent

class TillAction(private val radius: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val event = context.event as? PlayerInteractEvent ?: return
        val center = event.clickedBlock ?: return
        val player = context.player
        // The radius is truncated, so 1.9 becomes 1. A radius of 2 covers a 5 by 5 square, which
        // is 25 blocks, at the clicked block's height. A negative radius gives an empty range, so
        // nothing is tilled.
        val r = radius.compute(level).toInt()

        for (x in -r..r) {
            for (z in -r..r) {
                val block = center.getRelative(x, 0, z)
                // A block is tilled only if it is grass or dirt, has air directly above it, and
                // the player is allowed to break it there.
                if ((block.type == Material.GRASS_BLOCK || block.type == Material.DIRT) &&
                    block.getRelative(0, 1, 0).type == Material.AIR &&
                    ProtectionUtil.canBreak(player, block)
                ) {
                    block.type = Material.FARMLAND
                }
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): TillAction? {
            val radius = parseScaling(section, "radius") ?: return null
            return TillAction(radius)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            val value = section.get(key) ?: return null
            return ScalingFunction.fromConfig(value)
        }
    }
}
