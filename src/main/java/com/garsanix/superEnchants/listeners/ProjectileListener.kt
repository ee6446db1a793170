/*
 * Runs bow enchants for a player at two moments: when they fire a bow, and when that projectile
 * lands. On firing, the bow item is serialized into the projectile's persistent data. This lets
 * the hit handler rebuild the exact bow used, even if the player has since switched items. Both
 * handlers build an ActionContext and pass the item to EnchantProcessor with the matching trigger.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor
import com.garsanix.superEnchants.util.NamespacedKeys
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityShootBowEvent
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.java.JavaPlugin

class ProjectileListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onBowShoot(event: EntityShootBowEvent) {
        // Non-player shooters such as skeletons are ignored, and a shot with no bow item ends here
        // without tagging the projectile.
        val player = event.entity as? Player ?: return
        val bow = event.bow ?: return
        val projectile = event.projectile

        // Store bow item on projectile for hit identification
        val bowBytes = bow.serializeAsBytes()
        projectile.persistentDataContainer.set(NamespacedKeys.BOW_ITEM, PersistentDataType.BYTE_ARRAY, bowBytes)

        val context = ActionContext(player = player, plugin = plugin, event = event)
        EnchantProcessor.processEnchants(player, bow, TriggerType.BOW_SHOOT, context, enchantManager)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onProjectileHit(event: ProjectileHitEvent) {
        val shooter = event.entity.shooter as? Player ?: return
        val bowBytes = event.entity.persistentDataContainer.get(NamespacedKeys.BOW_ITEM, PersistentDataType.BYTE_ARRAY)

        // Falls back to whatever is in the main hand now if the projectile carries no stored bow
        // or the stored bytes fail to deserialize.
        val bow: ItemStack = if (bowBytes != null) {
            try {
                ItemStack.deserializeBytes(bowBytes)
            } catch (_: Exception) {
                shooter.inventory.itemInMainHand
            }
        } else {
            shooter.inventory.itemInMainHand
        }

        // target is null when the projectile hit a block or a non-living entity, but
        // PROJECTILE_HIT enchants still run.
        val context = ActionContext(
            player = shooter,
            target = event.hitEntity as? LivingEntity,
            plugin = plugin,
            event = event
        )
        EnchantProcessor.processEnchants(shooter, bow, TriggerType.PROJECTILE_HIT, context, enchantManager)
    }
}
