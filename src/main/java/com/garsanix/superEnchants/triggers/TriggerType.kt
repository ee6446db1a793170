/*
 * Events that can fire an enchant; fromString upper-cases its input and returns null instead of
 * throwing, so "sneak_hold" gives SNEAK_HOLD and "sneak-hold" null.
 */
package com.garsanix.superEnchants.triggers

enum class TriggerType {
    ATTACK_ENTITY,
    KILL_ENTITY,
    TAKE_DAMAGE,
    RIGHT_CLICK,
    BLOCK_BREAK,
    BOW_SHOOT,
    PROJECTILE_HIT,
    FISHING,
    PASSIVE,
    SNEAK,
    SNEAK_HOLD,
    FISH_BITE,
    DEATH,
    BLOCK_PLACE,
    RESPAWN,
    ITEM_SWAP,
    SHIELD_BLOCK,
    SPRINT,
    CONSUME;

    companion object {
        fun fromString(value: String): TriggerType? {
            return try {
                valueOf(value.uppercase())
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
