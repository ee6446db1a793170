/*
 * Sets off an explosion at the context target, or at the acting player when there is no target,
 * with a strength computed from the enchantment level. Only power is required in config, while
 * fire and break_blocks default to false. The explosion is queued on the region scheduler for the
 * chosen location.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection

class ExplosionAction(
    private val power: ScalingFunction,
    private val fire: Boolean,
    private val breakBlocks: Boolean,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        // Unlike the projectile variant this never bails out, because with no target the blast
        // centres on the player.
        val loc = context.target?.location ?: context.player.location
        val p = power.compute(level).toFloat()
        context.plugin.server.regionScheduler.run(context.plugin, loc) {
            loc.world.createExplosion(loc, p, fire, breakBlocks, context.player)
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): ExplosionAction? {
            // Without a power value fromConfig returns null and the action is not built.
            val power = parseScaling(section, "power") ?: return null
            return ExplosionAction(
                power = power,
                fire = section.getBoolean("fire", false),
                breakBlocks = section.getBoolean("break_blocks", false),
            )
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
