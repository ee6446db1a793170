package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import org.bukkit.inventory.meta.Damageable

/**
 * Damages a random piece of the target player's armor by the configured amount.
 * Pieces with the `abiding` enchant are skipped. Armor whose damage reaches its
 * max durability is destroyed.
 */
class BreakArmorAction(private val damage: ScalingFunction) : Action {

    /**
     * Only players wear armor this action can reach, so any other target is ignored.
     */
    override fun execute(context: ActionContext, level: Int) {
        val player = context.target as? Player ?: return
        val armor = player.inventory.armorContents
        // Indices are kept rather than items so the chosen slot can be cleared in the same array.
        val armorPieces = armor.indices.filter { i ->
            val item = armor[i]
            // Pieces without durability, such as a pumpkin, cannot be damaged and are passed over.
            item != null && item.type != Material.AIR && item.type.maxDurability > 0 &&
                !EnchantReader.hasEnchant(item, "abiding")
        }
        if (armorPieces.isEmpty()) return

        val index = armorPieces.random()
        val item = armor[index] ?: return
        val meta = item.itemMeta as? Damageable ?: return

        // Truncates toward zero, so a computed 2.7 applies 2 damage.
        val dmg = damage.compute(level).toInt()
        meta.damage += dmg
        // Meta changes take effect only once set back on the item.
        item.itemMeta = meta
        // Reaching max durability exactly counts as broken.
        if (meta.damage >= item.type.maxDurability) {
            armor[index] = null
        }
        // Writing the array back applies the damaged or removed piece to the player.
        player.inventory.armorContents = armor
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): BreakArmorAction? {
            val dmg = parseScaling(section, "damage") ?: return null
            return BreakArmorAction(dmg)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            // The value may be a nested section or a plain value.
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
