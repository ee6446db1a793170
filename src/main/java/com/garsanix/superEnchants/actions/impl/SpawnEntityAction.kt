/*
 * Spawns a fixed number of entities of one type at the player or the target, optionally as babies.
 * fromConfig maps the name to the EntityType enum, ignoring case, and turns the location string
 * into a flag. execute repeats the spawn count times at one location and ignores level.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Ageable
import org.bukkit.entity.EntityType

class SpawnEntityAction(
    private val entityType: EntityType,
    private val count: Int,
    private val spawnAtTarget: Boolean,
    private val baby: Boolean
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val loc = if (spawnAtTarget) {
            context.target?.location ?: context.player.location
        } else {
            context.player.location
        }

        // A count of zero or below spawns nothing, since repeat then runs no times.
        repeat(count) {
            val entity = loc.world.spawnEntity(loc, entityType)
            // Only Ageable entities can become babies; for other types the flag has no effect.
            if (baby && entity is Ageable) {
                entity.setBaby()
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): SpawnEntityAction? {
            val type = section.getString("entity_type") ?: return null
            val entityType = try {
                EntityType.valueOf(type.uppercase())
            } catch (_: IllegalArgumentException) {
                // An unknown type name rejects the whole action instead of throwing.
                return null
            }
            val count = section.getInt("count", 1)
            // Only TARGET picks the target; any other value, misspellings included, means the
            // player.
            val location = section.getString("location", "SELF")!!.uppercase()
            val spawnAtTarget = location == "TARGET"
            val baby = section.getBoolean("baby", false)
            return SpawnEntityAction(entityType, count, spawnAtTarget, baby)
        }
    }
}
