package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.AbstractArrow
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Projectile
import org.bukkit.event.entity.EntityDamageByEntityEvent

/**
 * Cancels damage from an incoming projectile and sends the same projectile back
 * toward its shooter, now owned by the player.
 */
class DeflectAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        val event = context.event as? EntityDamageByEntityEvent ?: return
        val damager = event.damager
        // Non-projectile damage is left untouched.
        if (damager is Projectile) {
            // The hit is cancelled even when the shooter is not a living entity; the projectile is
            // then just not redirected.
            event.isCancelled = true

            // Redirect the projectile back at the original shooter
            val shooter = damager.shooter as? LivingEntity ?: return
            // Unit vector from the player toward the shooter. Multiplying it by 2.0 gives a speed
            // of 2 blocks per tick.
            val direction = shooter.location.toVector()
                .subtract(context.player.location.toVector())
                .normalize()

            // The player now owns the projectile, so any hit it lands is credited to them.
            damager.shooter = context.player
            damager.velocity = direction.multiply(2.0)

            // Don't pick up the deflected projectile
            if (damager is AbstractArrow) {
                damager.pickupStatus = AbstractArrow.PickupStatus.DISALLOWED
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): DeflectAction = DeflectAction()
    }
}
