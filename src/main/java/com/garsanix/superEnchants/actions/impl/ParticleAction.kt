/*
 * Spawns a configured burst of particles at the player, at the target entity, or at the centre of
 * the context block. The spot is fixed at load time by a ParticleLocation. fromConfig reads the
 * particle type and display settings, and execute does not use the level at all.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.ParticleLocation
import org.bukkit.Particle
import org.bukkit.configuration.ConfigurationSection

class ParticleAction(
    private val particleType: Particle,
    private val count: Int,
    private val spread: Double,
    private val speed: Double,
    private val location: ParticleLocation,
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val loc = when (location) {
            ParticleLocation.SELF -> context.player.location
            // If the chosen spot has no target entity or block in the context, nothing is spawned.
            ParticleLocation.TARGET -> context.target?.location ?: return
            // A block's location is its minimum corner, so adding 0.5 on each axis moves it to the
            // block's centre.
            ParticleLocation.BLOCK -> context.block?.location?.add(0.5, 0.5, 0.5) ?: return
        }

        // One spread value serves as the offset on all three axes.
        loc.world.spawnParticle(particleType, loc, count, spread, spread, spread, speed)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): ParticleAction? {
            // A missing or unknown particle name rejects the whole action. A bad location name
            // only falls back to SELF.
            val typeName = section.getString("particle_type") ?: return null
            val type = try {
                Particle.valueOf(typeName.uppercase())
            } catch (_: IllegalArgumentException) {
                return null
            }
            val count = section.getInt("count", 10)
            val spread = section.getDouble("spread", 0.5)
            val speed = section.getDouble("speed", 0.1)
            // Uppercasing lets the config use any case, so "target" matches TARGET.
            val locName = section.getString("location", "SELF")!!.uppercase()
            val location = try {
                ParticleLocation.valueOf(locName)
            } catch (_: IllegalArgumentException) {
                ParticleLocation.SELF
            }
            return ParticleAction(type, count, spread, speed, location)
        }
    }
}
