/*
 * Who an enchant effect targets; fromString matches case-insensitively, so "mobs" gives MOBS and
 * "mob" gives null.
 */
package com.garsanix.superEnchants.targets

enum class TargetType {
    SELF,
    PLAYERS,
    MOBS,
    ALL_ENTITIES,
    NONE;

    companion object {
        fun fromString(value: String): TargetType? {
            return try {
                valueOf(value.uppercase())
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
