/*
 * Spawns a new player head bearing the target player's profile at their location as a dropped
 * item; targets that are not players get nothing, and the victim's inventory is untouched.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta

/**
 * Drops the target player's head as an item at their location.
 */
class DropHeadAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.target as? Player ?: return
        val head = ItemStack(Material.PLAYER_HEAD)
        // If the head's meta is not skull meta, no head is dropped.
        val meta = head.itemMeta as? SkullMeta ?: return
        meta.owningPlayer = player
        head.itemMeta = meta
        player.world.dropItemNaturally(player.location, head)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): DropHeadAction = DropHeadAction()
    }
}
