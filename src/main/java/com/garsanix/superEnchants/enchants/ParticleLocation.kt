/*
 * Enumerates three particle placement choices: SELF, TARGET and BLOCK.
 */
package com.garsanix.superEnchants.enchants

enum class ParticleLocation {
    SELF, TARGET, BLOCK
}
