/*
 * Tests EnchantProcessor rules with enchant files written to the data folder before the plug-in
 * loads. Each file is a level 2 sword enchant that fires on ATTACK_ENTITY. Five of them differ
 * only in target and in the potion effect they give, so the effects found on each entity show
 * which targets reached it. A sixth pairs a consume action with a cooldown and a chance that
 * scales with level.
 */
package com.garsanix.superEnchants

import java.io.File
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Particle
import org.bukkit.Registry
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** EnchantProcessor's rules, through enchant files that the test writes beside the defaults. */
class ProcessorRulesTest {
    /**
     * StandIn runs this on the data folder before loading the plug-in, so these files load beside
     * the defaults.
     */
    private val s = StandIn { data ->
        fun write(id: String, target: String, action: String, extra: String = "") = File(data, "enchants/$id.yml").apply {
            parentFile.mkdirs()
            writeText("display_name: $id\nmax_level: 2\napplicable_items: [SWORDS]\ntrigger: ATTACK_ENTITY\n" +
                "target: $target\n$extra\nactions:\n  act: $action\n")
        }
        for ((id, target, effect) in listOf(Triple("t_self", "SELF", "speed"), Triple("t_players", "PLAYERS", "slowness"),
            Triple("t_mobs", "MOBS", "weakness"), Triple("t_all", "ALL_ENTITIES", "glowing"), Triple("t_none", "NONE", "haste"))) {
            write(id, target, "{type: potion_effect, effect: $effect, duration: 100}")
        }
        // The chance is -1 + 1 * level, which gives 0 at level 1 and 1 at level 2.
        write("t_cool", "SELF", "{type: consume, amount: 1}",
            "cooldown: 60000\nchance: {scaling: linear, base: -1, per_level: 1}")
    }
    private val steve = s.player

    private fun effect(entity: LivingEntity, key: String) =
        entity.getPotionEffect(Registry.POTION_EFFECT_TYPE.get(NamespacedKey.minecraft(key))!!)

    private fun attack(victim: LivingEntity) =
        s.fire(EntityDamageByEntityEvent(steve, victim, DamageCause.ENTITY_ATTACK, 4.0))

    private fun hold(vararg enchants: Pair<String, Int>) =
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_SWORD, *enchants))

    @Test
    fun `each target type picks who the actions reach`() {
        hold("t_self" to 1, "t_players" to 1, "t_mobs" to 1, "t_all" to 1, "t_none" to 1)
        val zombie = s.mob(EntityType.ZOMBIE)
        attack(zombie)
        // The zombie gets the MOBS and ALL_ENTITIES effects; the attacker gets SELF and also haste
        // from NONE.
        assertEquals(listOf("weakness", "glowing"), zombie.activePotionEffects.map { it.type.key.key })
        assertEquals(listOf("speed", "haste"), steve.activePotionEffects.map { it.type.key.key })
        // A second player placed at the same spot as the zombie, to be hit next.
        val alex = s.join("Alex", op = false, x = 2.5)
        attack(alex)
        // A player victim takes PLAYERS and ALL_ENTITIES instead of MOBS.
        assertEquals(listOf("slowness", "glowing"), alex.activePotionEffects.map { it.type.key.key })
    }

    @Test
    fun `an enchant runs only for a player with its use permission`() {
        hold("t_all" to 1)
        // Only the use permission changes between the two attacks.
        steve.setPermission("superenchants.use.t_all", false)
        val zombie = s.mob(EntityType.ZOMBIE)
        attack(zombie)
        assertNull(effect(zombie, "glowing"))
        steve.setPermission("superenchants.use.t_all", true)
        attack(zombie)
        assertNotNull(effect(zombie, "glowing"))
    }

    @Test
    fun `a failed chance roll starts no cooldown, and a use blocks the next one until the cooldown ends`() {
        val zombie = s.mob(EntityType.ZOMBIE)
        steve.foodLevel = 10
        hold("t_cool" to 1)
        attack(zombie)
        // At level 1 the chance is 0, so consume does not run, food stays at 10 and no cooldown
        // starts.
        assertEquals(10, steve.foodLevel)
        hold("t_cool" to 2)
        attack(zombie)
        // At level 2 the chance is 1, and consume raises food by 1.
        assertEquals(11, steve.foodLevel)
        attack(zombie)
        // This hit falls inside the cooldown that the last use started, so food stays at 11.
        assertEquals(11, steve.foodLevel)
    }

    @Test
    fun `an action with exclude is skipped while the player is in an excluded state`() {
        // Jetpack is one of the default enchants, worn here on the chestplate.
        steve.inventory.chestplate = s.enchanted(Material.DIAMOND_CHESTPLATE, "jetpack" to 1)
        steve.isFlying = true
        s.fire(PlayerToggleSneakEvent(steve, true))
        steve.isSneaking = true
        s.tick()
        // While the player is flying, the excluded action gives no lift, though one flame particle
        // still appears.
        assertEquals(0.0, steve.velocity.y)
        assertEquals(1, s.world.particles.count { it.particle == Particle.FLAME })
        steve.isFlying = false
        s.tick(4)
        // Once flying stops, four ticks give an upward velocity of 0.2.
        assertEquals(0.2, steve.velocity.y, 1e-9)
    }
}
