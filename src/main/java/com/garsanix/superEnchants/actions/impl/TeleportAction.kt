/*
 * Blinks the player toward where they are looking, up to a range that scales with the enchantment
 * level. A ray trace that ignores fluids finds the first solid block in view, and the player lands
 * in the space beside the face it struck. If nothing is hit, the player moves the full range along
 * their view direction. In both cases the player keeps their yaw and pitch. The range can be set
 * in config as a nested section or as a single value.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.FluidCollisionMode
import org.bukkit.configuration.ConfigurationSection

class TeleportAction(private val range: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        val maxRange = range.compute(level)

        val traceResult = player.rayTraceBlocks(maxRange, FluidCollisionMode.NEVER)
        val target = if (traceResult != null) {
            // If the trace reports a hit but no block or face, the action stops and the player is
            // not moved.
            val hitBlock = traceResult.hitBlock ?: return
            val hitFace = traceResult.hitBlockFace ?: return
            // The block next to the struck face is the open space in front of the surface, and the
            // 0.5 offsets put the player at the centre of that block.
            hitBlock.getRelative(hitFace).location.add(0.5, 0.0, 0.5).apply {
                yaw = player.location.yaw
                pitch = player.location.pitch
            }
        } else {
            player.location.add(player.location.direction.multiply(maxRange)).apply {
                yaw = player.location.yaw
                pitch = player.location.pitch
            }
        }

        target.world = player.world
        player.teleportAsync(target)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): TeleportAction? {
            val range = parseScaling(section, "range") ?: return null
            return TeleportAction(range)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            val value = section.get(key) ?: return null
            return ScalingFunction.fromConfig(value)
        }
    }
}
