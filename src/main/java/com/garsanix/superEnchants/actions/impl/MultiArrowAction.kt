/*
 * Fires extra arrows with a shot, fanning them sideways by a level-scaled angle. Each arrow is
 * launched from the player, given a fixed speed along the look direction, turned about the
 * vertical axis and made unpickable.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.AbstractArrow
import org.bukkit.entity.Arrow
import org.bukkit.util.Vector
import kotlin.math.cos
import kotlin.math.sin

class MultiArrowAction(
    private val extraArrows: ScalingFunction,
    private val spread: ScalingFunction
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        // toInt truncates, so 2.9 gives 2 arrows; zero or less leaves the loop empty.
        val count = extraArrows.compute(level).toInt()
        val spreadDegrees = spread.compute(level)

        for (i in 1..count) {
            val arrow = player.launchProjectile(Arrow::class.java)
            val velocity = player.location.direction.normalize().multiply(2.5)

            // Calculate spread angle: the arrows take turns left and right of the shot, one more
            // step of spread out each pair, so 2 arrows fly at -spread and +spread.
            val angleOffset = Math.toRadians(spreadDegrees * ((i + 1) / 2) * (if (i % 2 == 0) 1 else -1))
            val rotatedVelocity = rotateY(velocity, angleOffset)

            arrow.velocity = rotatedVelocity
            arrow.shooter = player
            // Disallowing pickup keeps these extra arrows from being collected as items.
            arrow.pickupStatus = AbstractArrow.PickupStatus.DISALLOWED
        }
    }

    /**
     * Rotates about the Y axis and keeps the height; for example (0, 0, 1) turned by 90 degrees
     * becomes (1, 0, 0).
     */
    private fun rotateY(vec: Vector, angle: Double): Vector {
        val cosA = cos(angle)
        val sinA = sin(angle)
        val x = vec.x * cosA + vec.z * sinA
        val z = -vec.x * sinA + vec.z * cosA
        return Vector(x, vec.y, z)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): MultiArrowAction? {
            val extraArrows = parseScaling(section, "extra_arrows") ?: return null
            val spread = parseScaling(section, "spread") ?: return null
            return MultiArrowAction(extraArrows, spread)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            section.get(key)?.let { return ScalingFunction.fromConfig(it) }
            return null
        }
    }
}
