package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection

class GlowAction(
    private val duration: ScalingFunction,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        val target = context.target ?: return
        // The duration is in ticks, with any fraction truncated.
        val ticks = duration.compute(level).toLong()
        target.isGlowing = true
        // The reset runs on the entity's own scheduler; the isValid check skips entities that are
        // no longer valid.
        target.scheduler.runDelayed(context.plugin, {
            if (target.isValid) target.isGlowing = false
        }, null, ticks)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): GlowAction? {
            val duration = parseScaling(section, "duration") ?: return null
            return GlowAction(duration)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
