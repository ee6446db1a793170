/*
 * Pulls dropped item entities in a level-scaled box around the player toward them by giving each a
 * fixed-speed velocity.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Item

class MagnetAction(private val radius: ScalingFunction) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        val r = radius.compute(level)

        // The box reaches r along each axis, so the pull area is a cube rather than a sphere.
        player.getNearbyEntities(r, r, r).filterIsInstance<Item>().forEach { item ->
            val direction = player.location.toVector().subtract(item.location.toVector()).normalize().multiply(0.5)
            // Set on the item's own entity scheduler; the null retired callback means nothing runs
            // if the item is removed first.
            item.scheduler.run(context.plugin, { _ ->
                item.velocity = direction
            }, null)
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): MagnetAction? {
            val radius = parseScaling(section, "radius") ?: return null
            return MagnetAction(radius)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            section.get(key)?.let { return ScalingFunction.fromConfig(it) }
            return null
        }
    }
}
