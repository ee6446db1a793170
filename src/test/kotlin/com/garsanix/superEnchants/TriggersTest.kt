/*
 * Drives each enchant trigger through Bukkit events: every test equips Steve with items from
 * s.enchanted, fires an event with s.fire, reads that event back for damage, cancellation, drops
 * or experience, and advances scheduled work with s.tick before checking the world. The StandIn is
 * built with two extra enchant files beside the defaults. A listener registered in init cancels
 * block breaks on protectedBlocks only while ProtectionUtil reports a protection check for the
 * breaking player, so area enchants can be shown to stop at guarded blocks. Lightning, explosions,
 * fire and chained breaks are asserted only after a tick.
 */
package com.garsanix.superEnchants

import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.util.NamespacedKeys
import com.garsanix.superEnchants.util.ProtectionUtil
import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent
import java.io.File
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Particle
import org.bukkit.Registry
import org.bukkit.attribute.AttributeModifier
import org.bukkit.block.Block
import org.bukkit.block.data.Ageable
import org.bukkit.entity.AbstractArrow
import org.bukkit.entity.Arrow
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.FishHook
import org.bukkit.entity.Item
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.SmallFireball
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.entity.EntityShootBowEvent
import org.bukkit.event.entity.EntityTargetLivingEntityEvent
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.event.player.PlayerFishEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.event.player.PlayerItemDamageEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.bukkit.event.player.PlayerToggleSprintEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.Damageable
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TriggersTest {
    /**
     * Two enchants of the test's own beside the defaults: one reads a mob's name, one is a right
     * click on armour.
     */
    private val s = StandIn(before = { data ->
        File(data, "enchants").mkdirs()
        File(data, "enchants/tagreader.yml").writeText("""
            display_name: Tag Reader
            applicable_items: [SWORDS]
            trigger: ATTACK_ENTITY
            target: MOBS
            actions:
              greet: {type: send_message, message: "Hit {target}"}
              call: {type: command, command: "segive {target} lightning 1", run_as: CONSOLE}
            particle: {type: ITEM, count: 1, spread: 0.1, speed: 0.0, location: TARGET}
        """.trimIndent())
        File(data, "enchants/clicker.yml").writeText("""
            display_name: Clicker
            applicable_items: [CHESTPLATES]
            trigger: RIGHT_CLICK
            target: SELF
            actions:
              greet: {type: send_message, message: "Click"}
        """.trimIndent())
    })
    private val steve = s.player
    private val world = s.world

    /** Blocks that a listener protects from the test BlockBreakEvent of ProtectionUtil. */
    private val protectedBlocks = mutableSetOf<Block>()

    init {
        s.server.pluginManager.registerEvents(object : Listener {
            @EventHandler
            fun onBreak(event: BlockBreakEvent) {
                // Both conditions are needed: the plug-in's own protection probe on a block in the
                // set is refused, while events fired with no check running are left alone.
                if (event.block in protectedBlocks && ProtectionUtil.isCheckingProtection(event.player.uniqueId)) event.isCancelled = true
            }
        }, s.plugin)
    }

    /**
     * Returns the fired event, so callers read the damage or cancellation the plug-in's handlers
     * left on it; the defaults make a 4.0 melee hit.
     */
    private fun hit(damager: Entity, victim: Entity, damage: Double = 4.0, cause: DamageCause = DamageCause.ENTITY_ATTACK) =
        s.fire(EntityDamageByEntityEvent(damager, victim, cause, damage))

    /**
     * The !! fails the test on an unknown effect key, while an effect the entity lacks yields
     * null, which tests assert directly.
     */
    private fun effect(entity: LivingEntity, key: String) =
        entity.getPotionEffect(Registry.POTION_EFFECT_TYPE.get(NamespacedKey.minecraft(key))!!)

    /**
     * Setting the shooter is what separates the player's arrows, which carry the held item's
     * enchants, from a mob's.
     */
    private fun arrowFrom(shooter: LivingEntity) =
        (world.spawnEntity(shooter.eyeLocation, EntityType.ARROW) as Arrow).apply { this.shooter = shooter }

    private fun particles(particle: Particle) = world.particles.count { it.particle == particle }

    private fun items(material: Material) = world.entities.filterIsInstance<Item>().count { it.itemStack.type == material }

    /**
     * Blocks come back x first, then y, then z, each set to material; for a 3 by 1 by 3 fill the
     * index is (x - first x) * 3 + (z - first z), so index 4 is the centre and index 0 the corner
     * at the lowest x and z.
     */
    private fun fill(material: Material, xs: IntRange, ys: IntRange, zs: IntRange) =
        xs.flatMap { x -> ys.flatMap { y -> zs.map { z -> world.getBlockAt(x, y, z).apply { type = material } } } }

    @Test
    fun `a melee hit runs the held weapon's ATTACK_ENTITY enchants on the mob`() {
        val sword = s.enchanted(Material.DIAMOND_SWORD, "blindness" to 1, "healthsteal" to 1, "lightning" to 1,
            "inflame" to 1, "bleed" to 1, "overload" to 1, "updraft" to 1, "gravity" to 1)
        steve.inventory.setItemInMainHand(sword)
        steve.health = 10.0
        val zombie = s.mob(EntityType.ZOMBIE)
        val cow = s.mob(EntityType.COW, x = 3.0, z = 2.0)
        val attack = hit(steve, zombie)
        // 40 ticks of blindness, applied during the event itself.
        assertEquals(40, effect(zombie, "blindness")!!.duration)
        // healthsteal's own damage fires a nested attack for Steve, which the recursion guard stops.
        assertEquals(19.0, zombie.health)
        // Zombie 20 to 19 and Steve 10 to 11: one point moves from the mob to the attacker, and
        // only once.
        assertEquals(11.0, steve.health)
        // The event's 4.0 damage leaves the handlers multiplied by 1.3, giving 5.2.
        assertEquals(4.0 * 1.3, attack.damage, 1e-9)
        // Two points of durability come off the sword during the hit.
        assertEquals(2, (sword.itemMeta as Damageable).damage)
        assertEquals(0.5, zombie.velocity.y, 1e-9)
        // Lightning, fire, the cow's push and wither show up only after this tick.
        s.tick()
        assertEquals(zombie.location.x, world.lightning.single().x)
        assertEquals(60, zombie.fireTicks)
        // The cow, spawned at x 3 and z 2, ends up with negative x and z velocity.
        assertTrue(cow.velocity.x < 0 && cow.velocity.z < 0)
        assertNotNull(effect(zombie, "wither"))
        // Over the next 70 ticks three damage-indicator particles are counted.
        s.tick(70)
        assertEquals(3, particles(Particle.DAMAGE_INDICATOR))
    }

    @Test
    fun `a hit on another player feeds on, shreds and halves them, and a mace's shockwave pushes all around away`() {
        // Alex stands at x 2.5; the plain helmet is what the first hit wears down.
        val alex = s.join("Alex", op = false, x = 2.5)
        val helmet = ItemStack(Material.DIAMOND_HELMET).also { alex.inventory.helmet = it }
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_SWORD, "feast" to 1, "dismantle" to 1, "thanos" to 1))
        alex.foodLevel = 10
        steve.foodLevel = 10
        hit(steve, alex)
        // One food point moves from Alex, 10 to 9, to Steve, 10 to 11, beside 5 durability off the
        // helmet and Alex's health set to 10.
        assertEquals(9, alex.foodLevel)
        assertEquals(11, steve.foodLevel)
        assertEquals(5, (helmet.itemMeta as Damageable).damage)
        assertEquals(10.0, alex.health)
        // A pumpkin on the head has no durability, so the second hit must leave it in place.
        alex.inventory.helmet = ItemStack(Material.PUMPKIN)
        hit(steve, alex)
        assertEquals(Material.PUMPKIN, alex.inventory.helmet.type)

        steve.inventory.setItemInMainHand(s.enchanted(Material.MACE, "shockwave" to 1))
        // The mace hit on a zombie at x 0.5, z 2.5 spreads the shockwave a tick later; Alex gets x
        // velocity 0.8 and y velocity 0.24.
        hit(steve, s.mob(EntityType.ZOMBIE, x = 0.5, z = 2.5))
        s.tick()
        assertEquals(0.8, alex.velocity.x, 1e-9)
        assertEquals(0.24, alex.velocity.y, 1e-9)
    }

    @Test
    fun `a mob's name tag reaches a message and a console command as plain text, and an item particle is skipped`() {
        // tagreader comes from the StandIn's before block: a message and a console command using
        // {target}, and an ITEM particle.
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_SWORD, "tagreader" to 1))
        val dog = s.mob(EntityType.ZOMBIE).apply { setCustomName("<b>Rex</b> the Dog") }
        hit(steve, dog)
        // The tags in the custom name arrive as literal text, not as formatting.
        assertEquals("Hit <b>Rex</b> the Dog", plain(steve.receivedMessages.last()))
        s.tick()
        // The command runs a tick later with the name's brackets, slash and spaces removed, so
        // "<b>Rex</b> the Dog" becomes "bRexbtheDog", one argument that segive reports as no
        // player.
        assertEquals("Player not found: bRexbtheDog", plain(s.server.consoleSender.receivedMessages.last()))
        // The ITEM particle is skipped without logging a warning.
        assertEquals(emptyList<String>(), s.warnings.map { it.message })
        assertEquals(0, particles(Particle.ITEM))
    }

    @Test
    fun `disarm and dodge fire on their chance`() {
        val alex = s.join("Alex", op = false, x = 2.5)
        alex.inventory.setItemInMainHand(ItemStack(Material.IRON_SWORD))
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_SWORD, "disarm" to 3))
        // Up to 300 hits, stopping once Alex's hand is empty; then exactly one sword item lies in
        // the world, not a copy.
        repeat(300) { if (alex.inventory.itemInMainHand.type != Material.AIR) hit(steve, alex) }
        assertEquals(Material.AIR, alex.inventory.itemInMainHand.type)
        assertEquals(1, items(Material.IRON_SWORD))

        steve.inventory.leggings = s.enchanted(Material.DIAMOND_LEGGINGS, "dodge" to 3)
        val zombie = s.mob(EntityType.ZOMBIE)
        // Over 300 hits both a cancelled (dodged) and a landed hit are expected, which holds for
        // any chance strictly between 0 and 1.
        val hits = List(300) { hit(zombie, steve).isCancelled }
        assertTrue(hits.contains(true) && hits.contains(false))
    }

    @Test
    fun `an arrow shot by the player runs the held item's ATTACK_ENTITY enchants, a mob's arrow none`() {
        steve.inventory.setItemInMainHand(s.enchanted(Material.TRIDENT, "tempest" to 1))
        val zombie = s.mob(EntityType.ZOMBIE)
        // tempest adds 2.0 to the 3.0 projectile hit and plays the trident thunder sound at once;
        // its lightning effect appears after a tick.
        assertEquals(3.0 + 2.0, hit(arrowFrom(steve), zombie, 3.0, DamageCause.PROJECTILE).damage)
        assertEquals("item.trident.thunder", world.sounds.single().sound.key.key)
        s.tick()
        assertEquals(1, world.lightningEffects.size)
        // A skeleton's arrow keeps its 3.0 damage.
        assertEquals(3.0, hit(arrowFrom(s.mob(EntityType.SKELETON)), zombie, 3.0, DamageCause.PROJECTILE).damage)
    }

    @Test
    fun `damage taken runs TAKE_DAMAGE armour enchants and a blocking shield its SHIELD_BLOCK ones`() {
        steve.inventory.chestplate = s.enchanted(Material.DIAMOND_CHESTPLATE, "lifeline" to 1, "retaliation" to 3)
        steve.inventory.boots = s.enchanted(Material.DIAMOND_BOOTS, "coward" to 1)
        val zombie = s.mob(EntityType.ZOMBIE)
        steve.health = 4.0
        // At 4 health a 5.0 hit would be fatal: lifeline cancels it and sets health to 1.
        assertTrue(hit(zombie, steve, 5.0).isCancelled)
        assertEquals(1.0, steve.health)
        // Retaliation at level 3 returns 30% of the 5.0 hit, so the zombie goes from 20 to 18.5;
        // coward pushes Steve toward negative x.
        assertEquals(20.0 - 5.0 * 0.3, zombie.health, 1e-9)
        assertTrue(steve.velocity.x < 0)

        steve.health = 20.0
        steve.inventory.setItemInOffHand(s.enchanted(Material.SHIELD, "deflecting" to 1))
        // deflecting needs the shield in the off hand and Steve blocking.
        steve.isBlocking = true
        val skeleton = s.mob(EntityType.SKELETON, x = 0.5, z = 10.5)
        val arrow = arrowFrom(skeleton)
        // The arrow from the skeleton 10 blocks along z is cancelled and sent back: Steve becomes
        // its shooter, its z velocity turns to +2.0 and it can't be picked up.
        assertTrue(hit(arrow, steve, 3.0, DamageCause.PROJECTILE).isCancelled)
        assertEquals(steve, arrow.shooter)
        assertEquals(2.0, arrow.velocity.z, 1e-9)
        assertEquals(AbstractArrow.PickupStatus.DISALLOWED, arrow.pickupStatus)
    }

    @Test
    fun `a kill runs the killer's KILL_ENTITY enchants`() {
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_SWORD, "detonate" to 1, "xpboost" to 1,
            "warlord" to 1, "decapitation" to 1))
        // Setting killer makes Steve the one whose held enchants run on this death.
        val zombie = s.mob(EntityType.ZOMBIE).apply { killer = steve }
        val cow = s.mob(EntityType.COW, x = -1.5)
        // The death event's 10 experience becomes 15, a 1.5 multiplier; the explosion waits for
        // the next tick.
        assertEquals(15, s.fire(EntityDeathEvent(zombie, mutableListOf(), 10)).droppedExp)
        s.tick()
        assertEquals(zombie.location.x, world.explosions.single().location.x)
        // The cow nearby gets weakness while Steve, the killer, does not.
        assertNotNull(effect(cow, "weakness"))
        assertNull(effect(steve, "weakness"))

        val alex = s.join("Alex", op = false, x = 3.5).apply { killer = steve }
        s.fire(PlayerDeathEvent(alex, mutableListOf(), 0))
        // A player kill drops exactly one player head, owned by the victim, and the killer is
        // told.
        val head = world.entities.filterIsInstance<Item>().single { it.itemStack.type == Material.PLAYER_HEAD }
        assertEquals(alex, (head.itemStack.itemMeta as SkullMeta).owningPlayer)
        assertEquals("You took Alex's head!", plain(steve.receivedMessages.last()))
    }

    @Test
    fun `a fall after a velocity action with no_fall_damage is cancelled once`() {
        steve.inventory.boots = s.enchanted(Material.DIAMOND_BOOTS, "leap" to 1)
        // Sneaking with leap gives upward and +z velocity and marks the next fall.
        s.fire(PlayerToggleSneakEvent(steve, true))
        assertTrue(steve.velocity.y > 0 && steve.velocity.z > 0)
        // Only the first fall is cancelled; the mark is used up, so a second identical fall goes
        // through.
        assertTrue(s.fire(EntityDamageEvent(steve, DamageCause.FALL, 6.0)).isCancelled)
        assertFalse(s.fire(EntityDamageEvent(steve, DamageCause.FALL, 6.0)).isCancelled)
    }

    @Test
    fun `breaking an ore vein-mines and smelts it, stopping at a protected block`() {
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_PICKAXE, "veinminer" to 1, "autosmelt" to 1, "xpboost" to 1))
        // Five ores in a row along x, with ores[3] protected.
        val ores = fill(Material.IRON_ORE, 0..4, 80..80, 0..0)
        protectedBlocks += ores[3]
        val broken = s.fire(BlockBreakEvent(ores[0], steve).apply { expToDrop = 4 })
        // The plug-in takes over the drops and raises the event's 4 experience to 6.
        assertFalse(broken.isDropItems)
        assertEquals(6, broken.expToDrop)
        s.tick()
        // ores[0] stays because removing the broken block is left to the server; ores[1] and
        // ores[2] go, and the vein stops at the protected ores[3], so ores[4] beyond it stays too,
        // leaving three ingots, one each for ores[0] to ores[2].
        assertEquals(listOf(Material.IRON_ORE, Material.AIR, Material.AIR, Material.IRON_ORE, Material.IRON_ORE), ores.map { it.type })
        assertEquals(3, items(Material.IRON_INGOT))
    }

    @Test
    fun `timber fells the logs above, multi_break digs the cube, both sparing protected blocks`() {
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_AXE, "timber" to 1))
        // Logs stacked at y 80 to 83, with the one at y 82 protected.
        val logs = fill(Material.OAK_LOG, 0..0, 80..83, 0..0)
        protectedBlocks += logs[2]
        s.fire(BlockBreakEvent(logs[0], steve))
        s.tick()
        // Only the log at y 81 falls: felling stops at the protected y 82, which spares y 83 above
        // it.
        assertEquals(listOf(Material.OAK_LOG, Material.AIR, Material.OAK_LOG, Material.OAK_LOG), logs.map { it.type })

        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_SHOVEL, "excavator" to 1))
        // A 3 by 3 by 3 dirt cube centred on (11, 81, 1); cube.last() is the corner (12, 82, 2).
        val cube = fill(Material.DIRT, 10..12, 80..82, 0..2)
        protectedBlocks += cube.last()
        s.fire(BlockBreakEvent(world.getBlockAt(11, 81, 1), steve))
        s.tick()
        // The broken block itself is left to the server; of the rest only the protected one stays.
        assertEquals(listOf(world.getBlockAt(11, 81, 1), cube.last()), cube.filter { it.type == Material.DIRT })
    }

    @Test
    fun `harvesting replants the crop and doubles a grown one's drops, and magnet collects drops`() {
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_HOE, "farmer" to 1, "harvester" to 1))
        // Two crops along x: the first is set to fully grown at age 7, the second is protected.
        val (wheat, guarded) = fill(Material.WHEAT, 0..1, 80..80, 0..0)
        (wheat.blockData as Ageable).let { it.age = 7; wheat.blockData = it }
        protectedBlocks += guarded
        for (crop in listOf(wheat, guarded)) {
            s.fire(BlockBreakEvent(crop, steve))
            // The test clears each block itself, as the server would after the break.
            crop.type = Material.AIR
        }
        assertEquals(1, items(Material.WHEAT))
        // Replanting takes two ticks; the protected crop is not replanted and stays air.
        s.tick(2)
        assertEquals(Material.WHEAT, wheat.type)
        assertEquals(Material.AIR, guarded.type)

        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_PICKAXE, "magnet" to 1))
        val loose = world.dropItemNaturally(Location(world, 3.5, 64.0, 0.5), ItemStack(Material.COAL))
        val stone = world.getBlockAt(0, 63, 0)
        // magnet keeps the stone out of the world: drops are turned off and the stone lands in
        // inventory slot 1.
        assertFalse(s.fire(BlockBreakEvent(stone, steve)).isDropItems)
        assertEquals(Material.STONE, steve.inventory.getItem(1)!!.type)
        s.tick()
        // A tick later the loose coal at x 3.5 is pulled with x velocity -0.5.
        assertEquals(-0.5, loose.velocity.x, 1e-9)
    }

    @Test
    fun `placing a block runs BLOCK_PLACE enchants of the main hand`() {
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_PICKAXE, "cubism" to 1))
        // Placing with cubism grants haste and spawns one wax-on particle.
        s.fire(BlockPlaceEvent(world.getBlockAt(2, 64, 0), steve))
        assertNotNull(effect(steve, "haste"))
        assertEquals(1, particles(Particle.WAX_ON))
    }

    @Test
    fun `a right click runs the enchants of the hand that clicked, and a hoe tills around the clicked block`() {
        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_SWORD, "teleport" to 1))
        steve.inventory.setItemInOffHand(s.enchanted(Material.MACE, "blastoff" to 1))
        // A left click runs no RIGHT_CLICK enchant, so Steve stays at z 0.5.
        s.fire(PlayerInteractEvent(steve, Action.LEFT_CLICK_AIR, null, EquipmentSlot.HAND))
        assertEquals(0.5, steve.location.z)
        s.fire(PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND))
        // teleport moves Steve 8 blocks along z to 8.5 and leaves vertical velocity 0; the
        // off-hand click then runs only blastoff, giving y velocity 1.2.
        assertEquals(8.5, steve.location.z, 1e-9)
        assertEquals(0.0, steve.velocity.y)
        s.fire(PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.OFF_HAND))
        assertEquals(1.2, steve.velocity.y, 1e-9)

        steve.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_HOE, "tiller" to 1))
        val grass = fill(Material.GRASS_BLOCK, 0..2, 70..70, 0..2)
        // grass[4] is the centre (1, 70, 1) and grass[0] the protected corner (0, 70, 0).
        protectedBlocks += grass[0]
        // A block click that another plug-in cancelled runs nothing.
        s.fire(PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, grass[4], EquipmentSlot.HAND).apply { isCancelled = true })
        assertEquals(List(9) { Material.GRASS_BLOCK }, grass.map { it.type })
        s.fire(PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, grass[4], EquipmentSlot.HAND))
        // Tilling turns the clicked block and its eight neighbours to farmland, all but the
        // protected corner.
        assertEquals(listOf(Material.GRASS_BLOCK) + List(8) { Material.FARMLAND }, grass.map { it.type })

        // One click raises an event for each hand, and armour enchants run once.
        steve.inventory.setItemInMainHand(null)
        steve.inventory.chestplate = s.enchanted(Material.DIAMOND_CHESTPLATE, "clicker" to 1)
        val heard = steve.receivedMessages.size
        for (hand in listOf(EquipmentSlot.HAND, EquipmentSlot.OFF_HAND)) s.fire(PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, hand))
        assertEquals(listOf("Click"), steve.receivedMessages.drop(heard).map(::plain))
    }

    @Test
    fun `a bow shot runs BOW_SHOOT enchants, and the hit runs PROJECTILE_HIT ones of the bow the arrow carries`() {
        val bow = s.enchanted(Material.BOW, "archer" to 2, "missile" to 1)
        val arrow = arrowFrom(steve)
        // With archer 2 and missile the shot's projectile becomes a small fireball and the
        // original arrow is removed.
        val shot = s.fire(EntityShootBowEvent(steve, bow, arrow))
        assertTrue(shot.projectile is SmallFireball)
        assertFalse(arrow.isValid)
        val extra = world.entities.filterIsInstance<Arrow>()
        assertTrue(extra.all { it.pickupStatus == AbstractArrow.PickupStatus.DISALLOWED })
        // Two extra arrows fan out evenly, one each side of the shot.
        val sideways = 2.5 * Math.sin(Math.toRadians(8.0))
        val xs = extra.map { it.velocity.x }.sorted()
        assertEquals(2, xs.size)
        // Speed 2.5 turned 8 degrees each way gives x velocities of about minus and plus 0.348.
        assertEquals(-sideways, xs[0], 1e-9)
        assertEquals(sideways, xs[1], 1e-9)

        val hitter = s.enchanted(Material.BOW, "spotlight" to 1, "explosive" to 1, "ignite" to 1, "piercing" to 1,
            "swapper" to 1, "arrowstorm" to 1)
        val second = arrowFrom(steve)
        s.fire(EntityShootBowEvent(steve, hitter, second))
        // The shot stores the serialised bow under BOW_ITEM on the arrow; deserialising it must
        // give back the same enchants for the hit to use.
        val carried = second.persistentDataContainer.get(NamespacedKeys.BOW_ITEM, PersistentDataType.BYTE_ARRAY)!!
        assertEquals(EnchantReader.readEnchants(hitter), EnchantReader.readEnchants(ItemStack.deserializeBytes(carried)))
        val zombie = s.mob(EntityType.ZOMBIE, x = 0.5, z = 10.5)
        // On the zombie at z 10.5, spotlight makes it glow, swapper trades places (Steve to z
        // 10.5, zombie to 0.5), piercing leaves one arrow with pierce level 1 and arrowstorm puts
        // four arrows above y 75.
        s.fire(ProjectileHitEvent(second, zombie))
        assertTrue(zombie.isGlowing)
        assertEquals(10.5, steve.location.z)
        assertEquals(0.5, zombie.location.z)
        assertEquals(1, world.entities.filterIsInstance<Arrow>().count { it.pierceLevel == 1 })
        assertEquals(4, world.entities.filterIsInstance<Arrow>().count { it.location.y > 75 })
        s.tick()
        // The explosion, removal of the arrow and 60 ticks of fire come a tick later; the glow is
        // gone within 120 more ticks.
        assertEquals(1, world.explosions.size)
        assertFalse(second.isValid)
        assertEquals(60, zombie.fireTicks)
        s.tick(120)
        assertFalse(zombie.isGlowing)
    }

    @Test
    fun `a bite auto-reels with loot and rod damage, and a catch runs FISHING enchants`() {
        val rod = s.enchanted(Material.FISHING_ROD, "autoreel" to 1, "bait" to 1, "angler" to 1, "hook" to 1)
        steve.inventory.setItemInMainHand(rod)
        val hook = (world.spawnEntity(Location(world, 0.5, 64.0, 5.5), EntityType.FISHING_BOBBER) as FishHook)
        // A bite with autoreel changes nothing at once; the reel happens on the next tick.
        s.fire(PlayerFishEvent(steve, null, hook, PlayerFishEvent.State.BITE))
        assertTrue(hook.isValid)
        s.tick()
        assertFalse(hook.isValid)
        val fish = setOf(Material.COD, Material.SALMON, Material.TROPICAL_FISH, Material.PUFFERFISH)
        assertTrue(steve.inventory.contents.any { it?.type in fish })
        // The reel costs one point of rod durability and gives Steve 1 to 6 experience directly.
        assertEquals(1, (rod.itemMeta as Damageable).damage)
        val exp = steve.totalExperience
        assertTrue(exp in 1..6)

        val caught = world.dropItemNaturally(hook.location, ItemStack(Material.COD))
        val catch = s.fire(PlayerFishEvent(steve, caught, hook, PlayerFishEvent.State.CAUGHT_FISH).apply { expToDrop = 4 })
        // A caught fish brings one extra COD item beside the caught one, and the event's 4
        // experience is tripled to 12 without changing Steve's own experience.
        assertEquals(2, items(Material.COD))
        assertEquals(4 * 3, catch.expToDrop)
        assertEquals(exp, steve.totalExperience)
        val zombie = s.mob(EntityType.ZOMBIE, x = 0.5, z = 5.5)
        s.fire(PlayerFishEvent(steve, zombie, hook, PlayerFishEvent.State.CAUGHT_ENTITY))
        // Hooking the zombie 5 blocks along z pulls it toward Steve with z velocity -1.0.
        assertEquals(-1.0, zombie.velocity.z, 1e-9)

        // The last point of durability breaks the rod.
        rod.itemMeta = (rod.itemMeta as Damageable).apply { damage = 63 }
        val second = (world.spawnEntity(Location(world, 0.5, 64.0, 5.5), EntityType.FISHING_BOBBER) as FishHook)
        s.fire(PlayerFishEvent(steve, null, second, PlayerFishEvent.State.BITE))
        s.tick()
        assertEquals(Material.AIR, steve.inventory.itemInMainHand.type)
    }

    @Test
    fun `sneaking, holding sneak, sprinting, swapping hands and eating run their enchants`() {
        steve.inventory.leggings = s.enchanted(Material.DIAMOND_LEGGINGS, "ninja" to 1)
        steve.inventory.chestplate = s.enchanted(Material.DIAMOND_CHESTPLATE, "jetpack" to 1)
        steve.inventory.boots = s.enchanted(Material.DIAMOND_BOOTS, "windrunner" to 1)
        steve.inventory.helmet = s.enchanted(Material.DIAMOND_HELMET, "consume" to 1)
        s.fire(PlayerToggleSneakEvent(steve, true))
        steve.isSneaking = true
        // ninja gives 40 ticks of speed when sneaking starts.
        assertEquals(40, effect(steve, "speed")!!.duration)
        s.tick()
        assertEquals(1, particles(Particle.FLAME))
        s.tick(4)
        // While sneak is held jetpack shows a flame after the first tick and another four ticks
        // later; after release no more appear.
        assertEquals(2, particles(Particle.FLAME))
        steve.isSneaking = false
        s.fire(PlayerToggleSneakEvent(steve, false))
        s.tick(8)
        assertEquals(2, particles(Particle.FLAME))

        s.fire(PlayerToggleSprintEvent(steve, false))
        // Stopping a sprint leaves speed at 40 ticks; starting one gives windrunner's 100 ticks.
        assertEquals(40, effect(steve, "speed")!!.duration)
        s.fire(PlayerToggleSprintEvent(steve, true))
        assertEquals(100, effect(steve, "speed")!!.duration)

        s.fire(PlayerSwapHandItemsEvent(steve, s.enchanted(Material.DIAMOND_SWORD, "vanish" to 1)))
        assertNotNull(effect(steve, "invisibility"))
        val notice = steve.titles.single()
        assertEquals("You vanish into thin air...", plain(notice.title()))
        // The vanish title fades in over 250 ms, stays 2000 ms and fades out over 500 ms, with
        // nothing in the action bar.
        assertEquals(listOf(250L, 2000L, 500L), notice.times()!!.run { listOf(fadeIn(), stay(), fadeOut()) }.map { it.toMillis() })
        assertTrue(steve.actionBars.isEmpty())

        steve.foodLevel = 10
        s.fire(PlayerItemConsumeEvent(steve, ItemStack(Material.POTION)))
        // A potion changes nothing; bread with consume raises food from 10 to 12.
        assertEquals(10, steve.foodLevel)
        s.fire(PlayerItemConsumeEvent(steve, ItemStack(Material.BREAD)))
        assertEquals(12, steve.foodLevel)
    }

    @Test
    fun `death runs DEATH armour enchants and keeps soulbound items, which respawn brings back once`() {
        steve.inventory.chestplate = s.enchanted(Material.DIAMOND_CHESTPLATE, "martyrdom" to 1, "rejuvenation" to 1)
        val sword = s.enchanted(Material.DIAMOND_SWORD, "soulbound" to 1)
        val death = s.fire(PlayerDeathEvent(steve, mutableListOf(sword, ItemStack(Material.DIRT)), 0))
        // The soulbound sword leaves the drops while the dirt stays; martyrdom spawns one TNT at
        // once and its console message comes a tick later.
        assertEquals(listOf(Material.DIRT), death.drops.map { it.type })
        assertEquals(1, world.entities.count { it.type == EntityType.TNT })
        s.tick()
        assertEquals("[CONSOLE] Steve went out with a bang!", plain(s.server.consoleSender.receivedMessages.last()))
        s.fire(PlayerRespawnEvent(steve))
        // Respawn puts the sword back in slot 0; rejuvenation's regeneration comes one tick after
        // respawn.
        assertEquals(sword, steve.inventory.getItem(0))
        assertNull(effect(steve, "regeneration"))
        s.tick()
        assertNotNull(effect(steve, "regeneration"))

        s.fire(PlayerDeathEvent(steve, mutableListOf(sword), 0).apply { keepInventory = true })
        s.fire(PlayerRespawnEvent(steve))
        // With keepInventory the sword never left, so respawn must not add a second copy.
        assertEquals(1, steve.inventory.contents.count { it == sword })
    }

    @Test
    fun `the passive task runs every interval and attribute modifiers follow what is worn`() {
        steve.inventory.boots = s.enchanted(Material.DIAMOND_BOOTS, "speed" to 1)
        val chestplate = s.enchanted(Material.DIAMOND_CHESTPLATE, "growth" to 1)
        steve.inventory.chestplate = chestplate
        val maxHealth = steve.getAttribute(Registry.ATTRIBUTE.get(NamespacedKey.minecraft("max_health"))!!)
        // After 20 ticks nothing yet; the 21st tick runs the passive task, giving speed and
        // growth's 2 extra max health, 20 to 22.
        s.tick(20)
        assertNull(effect(steve, "speed"))
        s.tick()
        assertNotNull(effect(steve, "speed"))
        assertEquals(22.0, maxHealth.value)
        steve.inventory.chestplate = null
        // The armour change event recomputes modifiers at once, so removing the chestplate brings
        // max health back to 20.
        s.fire(PlayerArmorChangeEvent(steve))
        assertEquals(20.0, maxHealth.value)

        // A modifier under the plug-in's namespace lifts max health to 24; joining removes it,
        // back to 20, since nothing worn accounts for it.
        maxHealth.addModifier(AttributeModifier(NamespacedKey(s.plugin, "se_left_over"), 4.0, AttributeModifier.Operation.ADD_NUMBER))
        s.fire(PlayerJoinEvent(steve))
        assertEquals(20.0, maxHealth.value)
    }

    @Test
    fun `item damage runs the damaged item's passive actions, so unbreakable cancels it`() {
        val pickaxe = s.enchanted(Material.DIAMOND_PICKAXE, "fortify" to 1)
        // fortify cancels durability loss on its own item; a plain pickaxe's damage event stays
        // uncancelled.
        assertTrue(s.fire(PlayerItemDamageEvent(steve, pickaxe, 1)).isCancelled)
        assertFalse(s.fire(PlayerItemDamageEvent(steve, ItemStack(Material.DIAMOND_PICKAXE), 1)).isCancelled)
    }

    @Test
    fun `lava walker turns the lava under a moving player to stone and puts it back when the player leaves`() {
        // A 5 by 5 lava pool at y 63; under is the 3 by 3 around the player, and (1, 63, 1) inside
        // it is protected.
        val lava = fill(Material.LAVA, -2..2, 63..63, -2..2)
        val under = lava.filter { it.x in -1..1 && it.z in -1..1 }
        protectedBlocks += world.getBlockAt(1, 63, 1)
        steve.inventory.boots = s.enchanted(Material.DIAMOND_BOOTS, "lavawalker" to 1)
        s.fire(PlayerMoveEvent(steve, Location(world, -0.5, 64.0, 0.5), steve.location))
        s.tick()
        // Eight of the nine blocks turn to stone after a tick; the protected one stays lava.
        assertEquals(8, under.count { it.type == Material.STONE })
        assertEquals(Material.LAVA, world.getBlockAt(1, 63, 1).type)
        steve.teleportAsync(Location(world, 5.5, 64.0, 0.5))
        s.fire(PlayerMoveEvent(steve, Location(world, 4.5, 64.0, 0.5), steve.location))
        s.tick()
        // Moving 5 blocks away restores every lava block.
        assertTrue(lava.all { it.type == Material.LAVA })

        steve.teleportAsync(Location(world, 0.5, 64.0, 0.5))
        s.fire(PlayerMoveEvent(steve, Location(world, 1.5, 64.0, 0.5), steve.location))
        s.tick()
        // Quitting while standing on the stone also restores the lava.
        s.server.quit(steve)
        s.tick()
        assertTrue(lava.all { it.type == Material.LAVA })
    }

    @Test
    fun `a monster does not target a sneaking player whose armour has stealth`() {
        steve.inventory.helmet = s.enchanted(Material.DIAMOND_HELMET, "stealth" to 1)
        val zombie = s.mob(EntityType.ZOMBIE)
        // stealth cancels targeting only while sneaking, and only for monsters: a wolf's targeting
        // stays uncancelled.
        assertFalse(s.fire(EntityTargetLivingEntityEvent(zombie, steve)).isCancelled)
        steve.isSneaking = true
        assertTrue(s.fire(EntityTargetLivingEntityEvent(zombie, steve)).isCancelled)
        assertFalse(s.fire(EntityTargetLivingEntityEvent(s.mob(EntityType.WOLF), steve)).isCancelled)
    }
}
