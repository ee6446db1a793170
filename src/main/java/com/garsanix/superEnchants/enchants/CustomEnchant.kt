package com.garsanix.superEnchants.enchants

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.targets.TargetType
import com.garsanix.superEnchants.triggers.TriggerType
import org.bukkit.Material

/**
 * trigger reads the first element of triggers and throws NoSuchElementException when the set is
 * empty, so every enchant needs at least one trigger. Both permission nodes embed id, for example
 * superenchants.use.<id>.
 */
data class CustomEnchant(
    val id: String,
    val displayName: String,
    val description: List<String>,  // Multi-line description
    val maxLevel: Int,
    val applicableItems: Set<Material>,
    val triggers: Set<TriggerType>,
    val target: TargetType,
    val chance: ScalingFunction?,
    val cooldown: Long,
    val enchantingTable: EnchantingTableConfig?,  // Optional
    val conflicts: Set<String>,
    val sound: SoundConfig?,
    val particle: ParticleConfig?,
    val actions: Map<String, Action>,  // Per-trigger actions
    val villagerTrade: VillagerTradeConfig? = null,  // Optional
    val lootGeneration: LootConfig? = null  // Optional
) {
    /**
     * Get primary trigger (first trigger in the set)
     */
    val trigger: TriggerType
        get() = triggers.first()

    /**
     * Permission to use this enchantment
     */
    val usePermission: String
        get() = "superenchants.use.$id"

    /**
     * Permission to apply this enchantment
     */
    val applyPermission: String
        get() = "superenchants.apply.$id"

    /**
     * Check if this enchant can be applied to a material
     */
    fun canApplyTo(material: Material): Boolean {
        // Only exact materials match, and an empty set allows none.
        return applicableItems.contains(material)
    }
}
