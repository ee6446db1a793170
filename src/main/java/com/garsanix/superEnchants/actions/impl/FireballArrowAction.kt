/*
 * Swaps the arrow from a bow shot for a small fireball launched by the player at the arrow's
 * velocity. It then sets that fireball as the event's projectile, so later handling of the event
 * sees the fireball; other events are ignored.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.SmallFireball
import org.bukkit.event.entity.EntityShootBowEvent

class FireballArrowAction : Action {
    override fun execute(context: ActionContext, level: Int) {
        val bowEvent = context.event as? EntityShootBowEvent ?: return
        val player = context.player
        val originalArrow = bowEvent.projectile
        originalArrow.remove()
        val fireball = player.launchProjectile(SmallFireball::class.java)
        fireball.velocity = originalArrow.velocity
        fireball.shooter = player
        bowEvent.projectile = fireball
    }

    companion object {
        /**
         * The section is never read, because this action takes no settings.
         */
        fun fromConfig(section: ConfigurationSection): FireballArrowAction = FireballArrowAction()
    }
}
