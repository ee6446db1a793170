package com.garsanix.superEnchants.listeners

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent
import com.garsanix.superEnchants.ConfigManager
import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.actions.ExcludingActionWrapper
import com.garsanix.superEnchants.actions.impl.AttributeModifierAction
import com.garsanix.superEnchants.actions.impl.LavaWalkerAction
import com.garsanix.superEnchants.enchants.EnchantLoader
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.triggers.TriggerType
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerItemDamageEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin
import java.util.concurrent.ConcurrentHashMap

/**
 * Handles enchantments with trigger type=PASSIVE. Passive enchantments are
 * read from the armor slots, the main hand and the offhand.
 *
 * Two types of effects:
 * - Non-attribute actions: re-executed every passive tick.
 * - ATTRIBUTE_MODIFIER actions: tracked per player and removed once the
 *   player no longer qualifies for them.
 */
class PassiveListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager,
    private val configManager: ConfigManager
) : Listener {

    /** Players' UUIDs mapped to the keys of their active passive attribute modifiers */
    private val trackedAttributes = ConcurrentHashMap<String, Set<String>>()

    /** Cache of armor item group materials for filtering */
    private val armorMaterials: Set<Material> =
        EnchantLoader.getItemGroup("ARMOR")?.toSet() ?: emptySet()

    fun startPassiveTask() {
        // Repeating every N ticks; each player is processed on their own scheduler.
        plugin.server.globalRegionScheduler.runAtFixedRate(plugin, { _ ->
            for (player in Bukkit.getOnlinePlayers()) {
                // Each player's work runs on that player's own scheduler, not on the global region
                // thread.
                player.scheduler.run(plugin, {
                    processPassiveEnchants(player)
                }, null)
            }
        }, configManager.passiveTickInterval, configManager.passiveTickInterval)
    }

    // --- Join / Quit ---

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        // Clean up any orphaned SE modifiers left on the player.
        cleanOrphanedModifiers(event.player)
        // trackedAttributes holds nothing for a new session, so leftover modifiers must be swept
        // by namespace before the current ones are applied.
        processAttributeEnchants(event.player)
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        clearAttributes(event.player)
        // Clean up lava walker tracking when player logs off
        LavaWalkerAction.cleanup(event.player, plugin)
    }

    // --- Armor change triggers attribute re-evaluation. ---
    // PlayerArmorChangeEvent fires when equipment in the armor slots changes.

    @EventHandler
    fun onArmorChange(event: PlayerArmorChangeEvent) {
        processAttributeEnchants(event.player)
    }

    // --- Item durability damage runs the passive enchants of the damaged item ---

    @EventHandler
    fun onItemDamage(event: PlayerItemDamageEvent) {
        val player = event.player
        val item = event.item
        val enchants = EnchantReader.readEnchants(item)
        for ((id, level) in enchants) {
            val enchant = enchantManager.get(id) ?: continue
            if (enchant.trigger != TriggerType.PASSIVE) continue
            if (!player.hasPermission(enchant.usePermission)) continue
            val context = ActionContext(player, event = event, plugin = plugin)
            // No cooldown or chance check applies here. Every action runs, attribute ones
            // included, with the damage event passed as extra.
            enchant.actions.forEach { (_, action) -> action.execute(context, level) }
        }
    }

    /**
     * Lava Walker passive effect: every time a player crosses a block
     * boundary, the lava walker actions of the passive enchants on their
     * boots are executed.
     */
    @EventHandler
    fun onPlayerMove(event: PlayerMoveEvent) {
        // getTo() may be null; skip when it is or when the block position is unchanged.
        val from = event.from
        val to = event.to ?: return
        // Sub-block movement and pure head rotation are ignored.
        if (from.blockX == to.blockX && from.blockY == to.blockY && from.blockZ == to.blockZ) return

        val player = event.player

        val boots = player.inventory.boots ?: return
        val enchants = EnchantReader.readEnchants(boots)

        for ((id, level) in enchants) {
            val enchant = enchantManager.get(id) ?: continue
            if (enchant.trigger != TriggerType.PASSIVE) continue
            if (!player.hasPermission(enchant.usePermission)) continue

            val context = ActionContext(player, plugin = plugin)
            for ((_, action) in enchant.actions) {
                // Only lava walker actions run on movement. The others wait for the passive tick.
                if (action.unwrap() is LavaWalkerAction) {
                    action.execute(context, level)
                }
            }
        }
    }

    // --- Core logic ---

    /**
     * Reads enchantments from armor, held items, and offhand.
     * For held/offhand items, skips enchants applicable to any armor material.
     */
    private fun readFilteredEquipmentEnchants(player: Player): MutableMap<String, Int> {
        val merged = linkedMapOf<String, Int>()
        merged.putAll(EnchantReader.readArmorEnchants(player))

        for (item in listOf(player.inventory.itemInMainHand, player.inventory.itemInOffHand)) {
            for ((id, level) in EnchantReader.readEnchants(item)) {
                val enchant = enchantManager.get(id)
                // Enchants that can apply to any armor material count only from the armor slots. A
                // held copy is ignored, so armor enchants cannot be stacked from the hands.
                // Unknown ids are still merged and are dropped later when lookup fails.
                if (enchant != null && enchant.applicableItems.any { it in armorMaterials }) continue
                // The same id on armor and in a hand keeps the higher level. Armor at 2 and
                // offhand at 3 gives 3.
                merged[id] = maxOf(merged.getOrDefault(id, 0), level)
            }
        }

        return merged
    }

    private fun processPassiveEnchants(player: Player) {
        // Read from armor, held items, and offhand.
        val equipped = readFilteredEquipmentEnchants(player)
        for ((id, level) in equipped) {
            val enchant = enchantManager.get(id) ?: continue

            // Only process PASSIVE triggers
            if (enchant.trigger != TriggerType.PASSIVE) continue
            if (!player.hasPermission(enchant.usePermission)) continue

            val context = ActionContext(player, plugin = plugin)

            val cdMs = enchant.cooldown
            if (cdMs > 0) {
                // The key combines UUID and enchant id, such as "<uuid>:speed".
                val key = "${player.uniqueId}:$id"
                val now = System.currentTimeMillis()
                val lastUse = passiveCooldowns.getOrDefault(key, 0L)
                // The default of 0 lets the first use through. With a cooldown of 5000, a last use
                // at 1000 and now at 4000, the gap of 3000 is too short and the enchant is
                // skipped.
                if (now - lastUse < cdMs) continue
                // The timestamp is stored before the chance roll, so a failed roll still uses up
                // the cooldown.
                passiveCooldowns[key] = now
            }

            // Chance — roll once per tick; applies to all actions in this enchant
            val chance = enchant.chance
            // Math.random() is in [0, 1), so a computed chance of 1 or more always passes. A
            // chance of 0.25 lets about one tick in four through.
            if (chance != null && Math.random() > chance.compute(level)) continue

            // Execute all non-attribute actions every passive tick.
            // Attribute modifier actions are handled separately by
            // processAttributeEnchants.
            for ((_, action) in enchant.actions) {
                // Attribute modifiers are applied by processAttributeEnchants, where cooldown and
                // chance do not apply.
                if (action.unwrap() is AttributeModifierAction) continue
                action.execute(context, level)
            }
        }

        // Also ensure attribute modifiers are applied.
        processAttributeEnchants(player)
    }

    private fun processAttributeEnchants(player: Player) {
        val equipped = readFilteredEquipmentEnchants(player)
        val activeAttrKeys = mutableSetOf<String>()

        for ((id, level) in equipped) {
            val enchant = enchantManager.get(id) ?: continue
            if (enchant.trigger != TriggerType.PASSIVE) continue
            if (!player.hasPermission(enchant.usePermission)) continue

            val context = ActionContext(player, plugin = plugin)

            for ((_, action) in enchant.actions) {
                val inner = action.unwrap()
                if (inner is AttributeModifierAction) {
                    action.execute(context, level)
                    activeAttrKeys.add(inner.modifierKey)
                }
            }
        }

        // Remove modifiers the player no longer qualifies for.
        val playerId = player.uniqueId.toString()
        // A player with no entry yet has nothing to remove.
        val tracked = trackedAttributes.getOrDefault(playerId, mutableSetOf())
        // For example, tracked {a, b} and active {b} removes only a.
        val toRemove = tracked - activeAttrKeys
        for (attrKey in toRemove) {
            removeAttributeModifier(player, attrKey)
        }
        // The stored set is replaced, not merged, so the next pass compares against exactly what
        // was applied now.
        trackedAttributes[playerId] = activeAttrKeys
    }

    private fun clearAttributes(player: Player) {
        // A player with no tracked entry has nothing to clear.
        val tracked = trackedAttributes.remove(player.uniqueId.toString()) ?: return
        for (attrKey in tracked) {
            removeAttributeModifier(player, attrKey)
        }
    }

    /**
     * Scans all known attribute types for orphaned SE modifiers on a player and
     * removes them.
     */
    private fun cleanOrphanedModifiers(player: Player) {
        val attributeNames = listOf(
            "max_health", "movement_speed", "attack_damage",
            "jump_strength", "knockback_resistance", "armor_toughness"
        )
        // Names that do not resolve are skipped.
        val attributes = attributeNames.mapNotNull { AttributeModifierAction.resolveAttribute(it) }

        for (attr in attributes) {
            val instance = player.getAttribute(attr) ?: continue
            // This matches the namespace that NamespacedKey(plugin, ...) produces, and the "se_"
            // prefix added in removeAttributeModifier.
            val toRemove = instance.modifiers.filter { mod ->
                mod.key.namespace == plugin.name.lowercase() &&
                mod.key.key.startsWith("se_")
            }
            for (mod in toRemove) {
                instance.removeModifier(mod)
            }
        }
    }

    private fun removeAttributeModifier(player: Player, modKey: String) {
        // The "se_" prefix must stay in step with the filter in cleanOrphanedModifiers.
        val nsKey = NamespacedKey(plugin, "se_$modKey")
        // We need to find the right attribute — scan known ones
        val attributeNames = listOf(
            "max_health", "movement_speed", "attack_damage",
            "jump_strength", "knockback_resistance", "armor_toughness"
        )
        // The modifier's attribute is not recorded, so each listed attribute is searched.
        // Modifiers on attributes outside this list are never removed.
        for (attrName in attributeNames) {
            val attr = AttributeModifierAction.resolveAttribute(attrName) ?: continue
            val instance = player.getAttribute(attr) ?: continue
            // Find modifier by its namespaced key
            val existing = instance.modifiers.find { it.key == nsKey }
            if (existing != null) {
                instance.removeModifier(existing)
            }
        }
    }

    /**
     * Unwraps an [ExcludingActionWrapper] to get the inner action for
     * type-checking purposes. Falls through for non-wrapped actions.
     */
    private fun Action.unwrap(): Action {
        // Only one layer of wrapping is removed.
        if (this is ExcludingActionWrapper) return this.inner
        return this
    }

    companion object {
        /** Per-player, per-enchant cooldowns for PASSIVE triggers */
        private val passiveCooldowns = ConcurrentHashMap<String, Long>()
    }
}
