/*
 * Holds the acting player, an optional target entity, block and event, and the plugin, which are
 * passed to Action.execute.
 */
package com.garsanix.superEnchants.actions

import org.bukkit.block.Block
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.plugin.java.JavaPlugin

data class ActionContext(
    val player: Player,
    val target: LivingEntity? = null,
    val block: Block? = null,
    val event: Event? = null,
    val plugin: JavaPlugin
)
