package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class GlowAction(
    private val duration: ScalingFunction,
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        val target = context.target ?: return
        // The duration is in ticks, with any fraction truncated.
        val ticks = duration.compute(level).toLong()
        target.isGlowing = true
        // Only the latest application's reset ends the glow, so an earlier one cannot cut it short.
        val application = Any()
        latest[target.uniqueId] = application
        // The reset runs on the entity's own scheduler; the isValid check skips entities that are
        // no longer valid, and a removed entity's mark goes with its retired task.
        target.scheduler.runDelayed(context.plugin, {
            if (latest.remove(target.uniqueId, application) && target.isValid) target.isGlowing = false
        }, { latest.remove(target.uniqueId, application) }, ticks)
    }

    companion object {
        private val latest = ConcurrentHashMap<UUID, Any>()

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
