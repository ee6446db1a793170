/*
 * Checks the plug-in's hooks on vanilla item flows by firing the events by hand: anvil merging and
 * taking, grindstone stripping, enchanting table rolls, librarian trades and container loot. Items
 * come from StandIn.enchanted, so they carry exactly what /superenchant would put on them. The
 * config sets the trade and loot chances to 1.0 so those tests do not hang on a random roll. The
 * other tests read the results or the inventory slots that the handlers leave behind.
 */
package com.garsanix.superEnchants

import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import net.kyori.adventure.text.Component
import org.bukkit.Material
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.entity.Villager
import org.bukkit.event.enchantment.EnchantItemEvent
import org.bukkit.event.entity.VillagerAcquireTradeEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.event.inventory.PrepareGrindstoneEvent
import org.bukkit.event.world.LootGenerateEvent
import org.bukkit.inventory.AnvilInventory
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.MerchantRecipe
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ItemsTest {
    private val s = StandIn("update-checker:\n  enabled: false\nvillager-trades:\n  chance: 1.0\nloot-generation:\n  chance: 1.0\n")
    private val steve = s.player
    /**
     * A getter, so each read sees the manager as it is at that moment.
     */
    private val enchants get() = EnchantApplicator.enchantManager

    private fun read(item: ItemStack?) = EnchantReader.readEnchants(item)

    /**
     * Every prepare in a test shares this one anvil inventory, and each call overwrites both input
     * slots.
     */
    private val anvil = AnvilInventory()

    /**
     * The result is read from the event after the handlers ran; the player passed in decides which
     * permissions apply.
     */
    private fun prepare(first: ItemStack, second: ItemStack, player: Player = steve): ItemStack? {
        anvil.setItem(0, first)
        anvil.setItem(1, second)
        return s.fire(PrepareAnvilEvent(player.openInventory(anvil), null)).result
    }

    @Test
    fun `the anvil merges custom enchants and taking the result uses up one book`() {
        val view = steve.openInventory(anvil)
        val books = s.enchanted(Material.BOOK, "lightning" to 1).apply { amount = 2 }
        assertEquals(mapOf("blindness" to 2, "lightning" to 1), read(prepare(s.enchanted(Material.DIAMOND_SWORD, "blindness" to 2), books)))
        // A repair cost of 1 that the operator, with no levels, cannot pay, so the first take
        // below fails.
        assertEquals(1, anvil.repairCost)
        // A take that fails (too few levels) leaves the result in its slot and uses up no book.
        s.fire(InventoryClickEvent(view, 2))
        s.tick()
        // The result was not taken, so both books remain.
        assertEquals(2, anvil.getItem(1)!!.amount)
        s.fire(InventoryClickEvent(view, 2))
        anvil.setItem(2, null) // the server moves the taken result to the cursor
        s.tick()
        // With the result gone from slot 2 the take counts, and one of the two books is used up.
        assertEquals(1, anvil.getItem(1)!!.amount)

        val book = s.enchanted(Material.BOOK, "blindness" to 1)
        // Two level 1 books of the same enchant merge to level 2.
        assertEquals(mapOf("blindness" to 2), read(prepare(book, book.clone())))
        val sword = s.enchanted(Material.DIAMOND_SWORD, "blindness" to 3)
        // Equal levels at the blindness max of 3 stay at 3 and do not go to 4.
        assertEquals(mapOf("blindness" to 3), read(prepare(sword, sword.clone())))
    }

    @Test
    fun `the anvil keeps the higher of unequal levels and drops what does not fit, is not permitted or conflicts`() {
        val blindBook = s.enchanted(Material.BOOK, "blindness" to 3)
        // Unequal levels keep the higher one, 3 over 1, with no raise.
        assertEquals(mapOf("blindness" to 3), read(prepare(s.enchanted(Material.DIAMOND_SWORD, "blindness" to 1), blindBook)))
        // Blindness does not fit a pickaxe, so the book adds nothing.
        assertEquals(mapOf("autosmelt" to 1), read(prepare(s.enchanted(Material.DIAMOND_PICKAXE, "autosmelt" to 1), blindBook)))
        // A book in the first slot with a sword in the second gives no result.
        assertNull(prepare(blindBook, ItemStack(Material.DIAMOND_SWORD)))

        val alex = s.join("Alex", op = false)
        val stealing = s.enchanted(Material.DIAMOND_SWORD, "healthsteal" to 1)
        val vampiric = s.enchanted(Material.BOOK, "vampiric" to 1)
        // For the non-operator player the conflicting vampiric is dropped, while the operator on
        // the next line gets both.
        assertEquals(mapOf("healthsteal" to 1), read(prepare(stealing, vampiric, alex)))
        assertEquals(mapOf("healthsteal" to 1, "vampiric" to 1), read(prepare(stealing, vampiric)))
        alex.setPermission("superenchants.apply.lightning", false)
        // A denied apply permission drops lightning from the merge.
        assertEquals(mapOf("healthsteal" to 1), read(prepare(stealing, s.enchanted(Material.BOOK, "lightning" to 1), alex)))
    }

    @Test
    fun `the grindstone strips custom enchants and uses up the inputs when the plug-in made the result`() {
        val grindstone = Inventory(InventoryType.GRINDSTONE, 3, Component.text("Repair & Disenchant"))
        val view = steve.openInventory(grindstone)
        grindstone.setItem(0, s.enchanted(Material.DIAMOND_SWORD, "blindness" to 1))
        // The event starts with no result, which leaves the plug-in to build one.
        val result = s.fire(PrepareGrindstoneEvent(view, null)).result!!
        assertEquals(Material.DIAMOND_SWORD, result.type)
        assertEquals(emptyMap<String, Int>(), read(result))
        // Stripping also removes the enchant lore, leaving lore null.
        assertNull(result.itemMeta!!.lore())
        s.fire(InventoryClickEvent(view, 2))
        s.tick()
        // Taking a result the plug-in built uses up the input.
        assertNull(grindstone.getItem(0))

        grindstone.setItem(0, s.enchanted(Material.BOOK, "lightning" to 1))
        // A custom enchanted book comes back as a plain book.
        assertEquals(Material.BOOK, s.fire(PrepareGrindstoneEvent(view, null)).result!!.type)
        grindstone.setItem(0, s.enchanted(Material.DIAMOND_SWORD, "blindness" to 1))
        // With a result already set on the event, the take below leaves the input in place.
        s.fire(PrepareGrindstoneEvent(view, ItemStack(Material.DIAMOND_SWORD)))
        s.fire(InventoryClickEvent(view, 2))
        s.tick()
        assertNotNull(grindstone.getItem(0))

        // Vanilla makes nothing of two different items, and neither does the plug-in.
        grindstone.setItem(1, ItemStack(Material.DIRT))
        assertNull(s.fire(PrepareGrindstoneEvent(view, null)).result)
    }

    @Test
    fun `the enchanting table adds custom enchants whose table block takes the cost`() {
        val sword = ItemStack(Material.DIAMOND_SWORD)
        // 30 is the enchanting cost, matched against each enchant's table cost range.
        s.fire(EnchantItemEvent(steve, sword, 30))
        // These are the enchants that could be picked: they fit a sword and their table range
        // holds cost 30.
        val fitting = enchants.all.filter { e ->
            e.canApplyTo(Material.DIAMOND_SWORD) && e.enchantingTable.let { it != null && 30 in it.minCost..it.maxCost }
        }.associateBy { it.id }
        val got = read(sword)
        // One or two enchants are expected from a single roll.
        assertTrue(got.size in 1..2, got.toString())
        // Each level lies between 1 and that enchant's max.
        got.forEach { (id, level) -> assertTrue(level in 1..fitting[id]!!.maxLevel) }

        val other = ItemStack(Material.DIAMOND_SWORD)
        steve.setPermission("superenchants.enchantingtable", false)
        s.fire(EnchantItemEvent(steve, other, 30))
        // Without the table permission, nothing custom is added.
        assertEquals(emptyMap<String, Int>(), read(other))

        steve.setPermission("superenchants.enchantingtable", true)
        // A cancelled event gets nothing either, even with the permission back.
        s.fire(EnchantItemEvent(steve, other, 30).apply { isCancelled = true })
        assertEquals(emptyMap<String, Int>(), read(other))
    }

    @Test
    fun `a librarian's enchanted-book trade becomes a custom enchant book trade`() {
        val librarian = (s.mob(EntityType.VILLAGER) as Villager).apply { profession = Villager.Profession.LIBRARIAN }
        // An enchanted-book offer with 0 uses and 12 max uses, which the handler replaces.
        val trade = s.fire(VillagerAcquireTradeEvent(librarian, MerchantRecipe(ItemStack(Material.ENCHANTED_BOOK), 0, 12, true, 5, 0.05f))).recipe
        val enchant = enchants[read(trade.result).keys.single()]!!
        // The chosen enchant must have trades on, or, with no trade section, a table entry that is
        // on.
        assertTrue(enchant.villagerTrade?.enabled ?: enchant.enchantingTable!!.enabled)
        assertEquals(12, trade.maxUses)
        val (emeralds, book) = trade.ingredients
        assertEquals(Material.EMERALD, emeralds.type)
        // The emerald cost lies in the enchant's trade range, or in 10 to 32 when it has no trade
        // section.
        val costs = enchant.villagerTrade?.let { it.baseEmeraldCost..it.maxEmeraldCost } ?: 10..32
        assertTrue(emeralds.amount in costs)
        // The second ingredient is a plain book.
        assertEquals(Material.BOOK, book.type)

        val farmer = (s.mob(EntityType.VILLAGER) as Villager).apply { profession = Villager.Profession.FARMER }
        val kept = MerchantRecipe(ItemStack(Material.ENCHANTED_BOOK), 0, 12, true, 5, 0.05f)
        // A villager of another profession keeps the very same recipe object.
        assertSame(kept, s.fire(VillagerAcquireTradeEvent(farmer, kept)).recipe)
    }

    @Test
    fun `generated container loot gains a custom enchant book`() {
        val chest = Inventory(InventoryType.CHEST, 27, Component.text("Chest"))
        val loot = mutableListOf<ItemStack>()
        // The holder just hands back the chest.
        s.fire(LootGenerateEvent(InventoryHolder { chest }, loot))
        val book = loot.single()
        assertEquals(Material.ENCHANTED_BOOK, book.type)
        val enchant = enchants[read(book).keys.single()]!!
        assertTrue(enchant.lootGeneration?.enabled ?: enchant.enchantingTable!!.enabled)

        val none = mutableListOf<ItemStack>()
        // With no holder, no book is added.
        s.fire(LootGenerateEvent(null, none))
        assertTrue(none.isEmpty())
    }
}
