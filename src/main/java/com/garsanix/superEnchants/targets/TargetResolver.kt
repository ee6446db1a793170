/*
 * Decides who an effect applies to for a TargetType: resolve picks the attacker or narrows the hit
 * target, while isValidTarget tests an arbitrary entity.
 */
package com.garsanix.superEnchants.targets

import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Mob
import org.bukkit.entity.Player

object TargetResolver {
    fun resolve(targetType: TargetType, attacker: LivingEntity, target: LivingEntity): LivingEntity? {
        return when (targetType) {
            // SELF returns the attacker unchecked; PLAYERS and MOBS return null when the target is
            // of another kind.
            TargetType.SELF -> attacker
            TargetType.PLAYERS -> if (target is Player) target else null
            TargetType.MOBS -> if (target is Mob) target else null
            TargetType.ALL_ENTITIES -> target
            TargetType.NONE -> null
        }
    }

    fun isValidTarget(targetType: TargetType, entity: Entity): Boolean {
        return when (targetType) {
            // SELF accepts any entity, unlike ALL_ENTITIES, which requires a LivingEntity.
            TargetType.SELF -> true
            TargetType.PLAYERS -> entity is Player
            TargetType.MOBS -> entity is Mob
            TargetType.ALL_ENTITIES -> entity is LivingEntity
            TargetType.NONE -> false
        }
    }
}
