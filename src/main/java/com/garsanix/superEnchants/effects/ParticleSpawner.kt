/*
 * Spawns a configured particle effect at the player, the target or a block taken from an action
 * context. Particles that need block data get the context block's data, or stone's when there is
 * no block.
 */
package com.garsanix.superEnchants.effects

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.ParticleConfig
import com.garsanix.superEnchants.enchants.ParticleLocation
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.data.BlockData

object ParticleSpawner {
    fun spawn(config: ParticleConfig, context: ActionContext) {
        val loc: Location = when (config.location) {
            ParticleLocation.SELF -> context.player.location
            // When the chosen anchor is missing, the method returns early and nothing spawns.
            ParticleLocation.TARGET -> context.target?.location ?: return
            // Adding 0.5 on each axis moves from the block's corner to its centre, so a block at
            // (10, 64, -3) spawns at (10.5, 64.5, -2.5).
            ParticleLocation.BLOCK -> context.block?.location?.add(0.5, 0.5, 0.5) ?: return
        }
        val world = loc.world ?: return
        val dataType = config.type.dataType
        if (dataType == BlockData::class.java) {
            // Get block data for block-based particles
            val blockData: BlockData = context.block?.blockData ?: Material.STONE.createBlockData()
            // The same spread value is used as the offset on all three axes.
            world.spawnParticle(
                config.type,
                loc,
                config.count,
                config.spread,
                config.spread,
                config.spread,
                config.speed,
                blockData
            )
        } else if (dataType == Void::class.java) {
            // Other data types, such as dust colours, cannot be built from the config, so those
            // particles are not spawned.
            world.spawnParticle(
                config.type,
                loc,
                config.count,
                config.spread,
                config.spread,
                config.spread,
                config.speed
            )
        }
    }
}
