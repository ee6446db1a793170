/*
 * Maps combat events to enchant triggers. Hits dealt by a player, directly or with a projectile,
 * fire ATTACK_ENTITY from the main-hand item; hits taken by a player fire TAKE_DAMAGE on armor
 * and, while blocking, SHIELD_BLOCK; deaths with a killer fire KILL_ENTITY. Fall damage is checked
 * against VelocityAction.noFallDamageExpiry, a map keyed by player UUID that this listener
 * consumes. onAttack and onTakeDamage both receive EntityDamageByEntityEvent, so one player
 * hitting another fires triggers for both players.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.actions.impl.VelocityAction
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor

import org.bukkit.Material
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

class CombatListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onAttack(event: EntityDamageByEntityEvent) {
        // Only living targets fire a trigger, and any other damaged entity returns here.
        val target = event.entity as? LivingEntity ?: return
        var player: Player? = null
        var item: ItemStack? = null

        val damager = event.damager
        if (damager is Player) {
            player = damager
            item = damager.inventory.itemInMainHand
        } else if (damager is Projectile) {
            val shooter = damager.shooter
            if (shooter is Player) {
                player = shooter
                item = shooter.inventory.itemInMainHand
            }
        }

        // Damage from anything other than a player, including projectiles not shot by a player,
        // ends here.
        if (player == null) return

        val context = ActionContext(
            player = player,
            target = target,
            event = event,
            plugin = plugin
        )
        EnchantProcessor.processEnchants(player, item, TriggerType.ATTACK_ENTITY, context, enchantManager)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onTakeDamage(event: EntityDamageByEntityEvent) {
        // target is the damager only when it is a LivingEntity, so it is null for projectile
        // hits.
        val player = event.entity as? Player ?: return

        val context = ActionContext(
            player = player,
            target = event.damager as? LivingEntity,
            event = event,
            plugin = plugin
        )
        // Armor gets TAKE_DAMAGE on every hit by an entity, whether or not the player is blocking.
        EnchantProcessor.processArmorEnchants(player, TriggerType.TAKE_DAMAGE, context, enchantManager)

        // Check if blocking with shield
        if (player.isBlocking) {
            val offHand = player.inventory.itemInOffHand
            // The shield's own enchants are only processed when it is in the off hand, while the
            // armor SHIELD_BLOCK pass below runs for any block.
            if (offHand.type == Material.SHIELD) {
                EnchantProcessor.processEnchants(player, offHand, TriggerType.SHIELD_BLOCK, context, enchantManager)
            }
            EnchantProcessor.processArmorEnchants(player, TriggerType.SHIELD_BLOCK, context, enchantManager)
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onFallDamage(event: EntityDamageEvent) {
        if (event.cause != EntityDamageEvent.DamageCause.FALL) return
        val player = event.entity as? Player ?: return

        // Cancel fall damage while the VelocityAction no-fall window is still active
        val expiry = VelocityAction.noFallDamageExpiry.remove(player.uniqueId)
        // remove takes the entry whether or not it has expired, so one window covers at most one
        // fall. For example, with an expiry of 5000 ms, a fall at 4000 is cancelled, and a second
        // fall at 4500 finds no entry and takes damage.
        if (expiry != null) {
            if (System.currentTimeMillis() <= expiry) {
                event.isCancelled = true
            }
            return
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onKill(event: EntityDeathEvent) {
        // Deaths with no killing player produce no trigger.
        val killer = event.entity.killer ?: return
        val item = killer.inventory.itemInMainHand
        val context = ActionContext(
            player = killer,
            target = event.entity,
            event = event,
            plugin = plugin
        )
        EnchantProcessor.processEnchants(killer, item, TriggerType.KILL_ENTITY, context, enchantManager)
    }
}
