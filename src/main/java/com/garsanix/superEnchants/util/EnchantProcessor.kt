/*
 * Runs custom enchantments for a player when a trigger fires. The three public entry points differ
 * only in where the id-to-level map comes from (one item, worn armor, or all equipment), and each
 * hands it to processEnchantMap. That method filters each enchant by trigger, permission,
 * cooldown, chance and target, then runs its actions and plays its sound and particle. Two shared
 * collections persist across calls: the last-use time for each player and enchant, and the set of
 * players currently being processed, which blocks re-entrant calls.
 */
package com.garsanix.superEnchants.util

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.effects.ParticleSpawner
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.targets.TargetResolver
import com.garsanix.superEnchants.targets.TargetType
import com.garsanix.superEnchants.triggers.TriggerType
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

object EnchantProcessor {
    fun processEnchants(
        player: Player,
        item: ItemStack?,
        trigger: TriggerType,
        context: ActionContext,
        enchantManager: EnchantManager
    ) {
        val enchants = EnchantReader.readEnchants(item)
        processEnchantMap(enchants, trigger, player, context, enchantManager)
    }

    fun processArmorEnchants(
        player: Player,
        trigger: TriggerType,
        context: ActionContext,
        enchantManager: EnchantManager
    ) {
        val enchants = EnchantReader.readArmorEnchants(player)
        processEnchantMap(enchants, trigger, player, context, enchantManager)
    }

    fun processAllEquipmentEnchants(
        player: Player,
        trigger: TriggerType,
        context: ActionContext,
        enchantManager: EnchantManager
    ) {
        val enchants = EnchantReader.readAllEquipmentEnchants(player)
        processEnchantMap(enchants, trigger, player, context, enchantManager)
    }

    // Cooldown tracking: key = "playerUUID:enchantId"
    private val cooldowns = ConcurrentHashMap<String, Long>()

    // Recursion guard: prevents re-entrant processing
    private val processing: MutableSet<UUID> = Collections.newSetFromMap(ConcurrentHashMap<UUID, Boolean>())

    /**
     * A nested call for a player already in progress, such as one caused by an action's own side
     * effects, returns at once and is dropped rather than queued.
     */
    private fun processEnchantMap(
        enchants: Map<String, Int>,
        trigger: TriggerType,
        player: Player,
        context: ActionContext,
        enchantManager: EnchantManager
    ) {
        // Recursion guard — if this player is already being processed, skip
        if (!processing.add(player.uniqueId)) return

        try {
            for ((id, level) in enchants) {
                val enchant = enchantManager.get(id) ?: continue

                // Check trigger match
                if (trigger !in enchant.triggers) continue

                // Check permission
                if (!player.hasPermission(enchant.usePermission)) continue

                // Cooldown check
                val cooldownKey = if (enchant.cooldown > 0) {
                    // The key combines the player's UUID and the enchant id, so each player has a
                    // separate cooldown for each enchant.
                    val key = "${player.uniqueId}:$id"
                    val now = System.currentTimeMillis()
                    val lastUse = cooldowns[key] ?: 0L
                    // The cooldown is compared against millisecond timestamps. For example, with a
                    // cooldown of 3000, a last use at 10000 and now at 12000, the difference is
                    // 2000, which is below 3000, so the enchant is skipped. An absent entry counts
                    // as a last use at 0, so the first use passes.
                    if (now - lastUse < enchant.cooldown) continue
                    key
                } else null

                // Chance evaluation
                if (enchant.chance != null && Math.random() > enchant.chance.compute(level)) continue

                // Resolve target
                val resolvedTarget = resolveTarget(enchant.target, player, context.target)
                // For enchants that need a target other than the player: skip if no valid target
                if (resolvedTarget == null && enchant.target != TargetType.SELF && enchant.target != TargetType.NONE) continue

                // For NONE the action context carries no target, and for SELF the target is the
                // player.
                val actionContext = context.copy(
                    target = resolvedTarget ?: if (enchant.target == TargetType.SELF) player else null
                )

                // Execute all actions
                for ((_, action) in enchant.actions) {
                    action.execute(actionContext, level)
                }

                // Record cooldown start
                if (cooldownKey != null) {
                    // The timestamp is recorded after the actions run, using a fresh clock read.
                    // If an action throws, no cooldown is recorded and the exception leaves the
                    // loop.
                    cooldowns[cooldownKey] = System.currentTimeMillis()
                }

                // Play sound effect
                enchant.sound?.let {
                    player.world.playSound(player.location, it.type, it.volume, it.pitch)
                }

                // Spawn particle effect
                enchant.particle?.let {
                    ParticleSpawner.spawn(it, actionContext)
                }
            }
        } finally {
            // The player is removed in finally so that an exception from an action cannot leave
            // them permanently blocked from processing.
            processing.remove(player.uniqueId)
        }
    }

    /**
     * SELF always yields the player and NONE never yields a target. Every other type returns the
     * event's raw target only when TargetResolver accepts it for that type, and otherwise returns
     * null.
     */
    private fun resolveTarget(
        targetType: TargetType,
        player: Player,
        rawTarget: LivingEntity?
    ): LivingEntity? = when (targetType) {
        TargetType.SELF -> player
        TargetType.NONE -> null
        else -> {
            if (rawTarget != null && TargetResolver.isValidTarget(targetType, rawTarget)) {
                rawTarget
            } else {
                null // Skip the action if no valid target found
            }
        }
    }

}
