/*
 * Drives each command through StandIn.cmd and checks the plain text of the replies, the items left
 * in hand or inventory, and tab completion through the registered plugin command. The book menus
 * are checked by firing InventoryClickEvent on raw slots. The helpers read state back: lore as
 * plain strings, the open menu's title, and the enchant id a menu item stores in its persistent
 * data under NamespacedKeys.GUI_ENCHANT_ID. Several tests rely on the default set of 99 enchants,
 * which fixes the page counts in /selist and /sebooks.
 */
package com.garsanix.superEnchants

import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.util.NamespacedKeys
import java.io.File
import net.kyori.adventure.text.Component
import org.bukkit.Material
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommandsTest {
    /**
     * JUnit builds a new instance for each test by default, so every test starts with its own
     * server, its own plugin and an operator player whose hand is empty.
     */
    private val s = StandIn()
    private val steve = s.player

    /**
     * Null when the item has no lore at all, which the removal tests tell apart from an empty
     * list.
     */
    private fun lore(item: ItemStack) = item.itemMeta!!.lore()?.map(::plain)

    private fun complete(command: String, vararg args: String) =
        s.server.getPluginCommand(command)!!.tabComplete(steve, command, arrayOf(*args))

    private fun click(player: Player, rawSlot: Int) = s.fire(InventoryClickEvent(player.openInventory, rawSlot))

    private fun title(player: Player) = plain(player.openInventory.title())

    /**
     * Null for an empty slot or an item with no stored id, so mapNotNull over a menu keeps only
     * the enchant entries.
     */
    private fun guiId(item: ItemStack?) =
        item?.itemMeta?.persistentDataContainer?.get(NamespacedKeys.GUI_ENCHANT_ID, PersistentDataType.STRING)

    @Test
    fun `linear scaling adds per_level for each level, and fixed ignores the level`() {
        // 0.1 + 0.05 * 3 = 0.25, compared within 1e-9 because the sum is not exact in binary
        // floating point.
        assertEquals(0.25, ScalingFunction.fromConfig(mapOf("base" to 0.1, "per_level" to 0.05)).compute(3), 1e-9)
        assertEquals(2.0, ScalingFunction.fromConfig(mapOf("scaling" to "fixed", "value" to 2)).compute(7))
        // A bare number with no map behind it is expected to act as a fixed value.
        assertEquals(4.0, ScalingFunction.fromConfig(4).compute(9))
    }

    @Test
    fun `superenchant applies the enchant with its lore line, turns a book into an enchanted book, and 0 removes`() {
        val sword = ItemStack(Material.DIAMOND_SWORD)
        steve.inventory.setItemInMainHand(sword)
        assertEquals(listOf("Applied Blindness level 2 to your item."), s.cmd(steve, "/superenchant blindness 2"))
        assertEquals(2, EnchantReader.getEnchantLevel(sword, "blindness"))
        assertEquals(listOf("Blindness II"), lore(sword))
        // Level 0 removes the enchant instead of applying it, and answers with the removal
        // message.
        assertEquals(listOf("Removed Blindness from your item."), s.cmd(steve, "/superenchant blindness 0"))
        assertEquals(emptyMap<String, Int>(), EnchantReader.readEnchants(sword))
        // Once the only enchant is gone, lore is expected to be null rather than an empty list.
        assertNull(sword.itemMeta!!.lore())

        steve.inventory.setItemInMainHand(ItemStack(Material.BOOK))
        s.cmd(steve, "/superenchant lightning 1")
        val book = steve.inventory.itemInMainHand
        // Applying to a plain book turns the held item into an enchanted book, so the hand is read
        // again after the command.
        assertEquals(Material.ENCHANTED_BOOK, book.type)
        assertEquals(mapOf("lightning" to 1), EnchantReader.readEnchants(book))

        assertTrue(complete("superenchant", "bl").containsAll(listOf("blindness", "bleed", "bloodlust")))
        // Level suggestions run from 0, the removal level, up to the blindness max of 3.
        assertEquals(listOf("0", "1", "2", "3"), complete("superenchant", "blindness", ""))
    }

    @Test
    fun `superenchant refuses what its checks rule out`() {
        assertEquals(listOf("Only players can use this command."), s.cmd(s.server.consoleSender, "superenchant blindness 1"))
        assertEquals(listOf("Usage: /superenchant <id> <level>"), s.cmd(steve, "/superenchant blindness"))
        assertEquals(listOf("Level must be a non-negative number (0 to remove)."), s.cmd(steve, "/superenchant blindness x"))
        assertEquals(listOf("Unknown enchantment: nosuch"), s.cmd(steve, "/superenchant nosuch 1"))
        // Level checks come before the held-item check: the hand is still empty here, yet 4 is
        // refused for going over the max.
        assertEquals(listOf("Max level for blindness is 3."), s.cmd(steve, "/superenchant blindness 4"))
        assertEquals(listOf("You must be holding an item."), s.cmd(steve, "/superenchant blindness 1"))
        steve.inventory.setItemInMainHand(ItemStack(Material.DIAMOND_PICKAXE))
        // A pickaxe is outside the applicable items of blindness, so the reply names the material
        // and refuses it.
        assertEquals(listOf("Cannot apply blindness to diamond_pickaxe."), s.cmd(steve, "/superenchant blindness 1"))

        // This player is not an operator and gets only the enchant permission, so conflicts and
        // per-enchant apply permissions take effect.
        val alex = s.join("Alex", op = false)
        alex.setPermission("superenchants.enchant", true)
        val sword = ItemStack(Material.IRON_SWORD)
        alex.inventory.setItemInMainHand(sword)
        s.cmd(alex, "/superenchant healthsteal 1")
        assertEquals(listOf("vampiric conflicts with healthsteal."), s.cmd(alex, "/superenchant vampiric 1"))
        alex.setPermission("superenchants.apply.vampiric", false)
        alex.setPermission("superenchants.bypass.conflicts", true)
        // Even with the conflict bypass granted, a denied per-enchant permission still refuses,
        // and the sword keeps only healthsteal.
        assertEquals(listOf("You don't have permission to apply this enchantment."), s.cmd(alex, "/superenchant vampiric 1"))
        assertEquals(mapOf("healthsteal" to 1), EnchantReader.readEnchants(sword))
        alex.inventory.setItemInMainHand(ItemStack(Material.BOOK))
        assertEquals(listOf("You don't have permission to apply this enchantment."), s.cmd(alex, "/superenchant vampiric 1"))
        // A refused apply leaves the book a plain book, so the permission check runs before any
        // conversion.
        assertEquals(Material.BOOK, alex.inventory.itemInMainHand.type)
    }

    @Test
    fun `segive puts the book in the named player's inventory and tells both`() {
        val alex = s.join("Alex", op = false)
        // The sender is told who got the book, while the recipient gets a message of their own.
        assertEquals(listOf("Given enchanted book: Blindness level 2 to Alex."), s.cmd(steve, "/segive Alex blindness 2"))
        assertEquals(listOf("You received an enchanted book: Blindness level 2."), alex.receivedMessages.map(::plain))
        val book = alex.inventory.getItem(0)!!
        assertEquals(Material.ENCHANTED_BOOK, book.type)
        assertEquals(mapOf("blindness" to 2), EnchantReader.readEnchants(book))
        // A book that does not fit a full inventory drops at the player's feet.
        repeat(36) { alex.inventory.setItem(it, ItemStack(Material.DIRT, 64)) }
        // All 36 main inventory slots hold full stacks of dirt, so this book has no slot to go to.
        s.cmd(steve, "/segive Alex blindness 1")
        // single() also proves that exactly one item entity was dropped.
        val dropped = s.world.entities.filterIsInstance<Item>().single()
        assertEquals(mapOf("blindness" to 1), EnchantReader.readEnchants(dropped.itemStack))

        assertEquals(listOf("Player not found: Nobody"), s.cmd(steve, "/segive Nobody blindness 1"))
        assertEquals(listOf("Console must specify a player: /segive <player> <enchant> <level>"),
            s.cmd(s.server.consoleSender, "segive blindness 1"))
        // From a player, two arguments are read as enchant and level, and unlike /superenchant
        // this command refuses level 0.
        assertEquals(listOf("Level must be a positive number."), s.cmd(steve, "/segive blindness 0"))
        // The first argument completes both player names and enchant ids.
        assertTrue(complete("segive", "a").containsAll(listOf("Alex", "angler", "abiding")))
        assertTrue(complete("segive", "Alex", "bl").contains("blindness"))
        // Suggestions start at 1 because this command takes no level 0.
        assertEquals(listOf("1", "2", "3"), complete("segive", "Alex", "blindness", ""))
    }

    @Test
    fun `selist pages ten enchants sorted by id, filters by trigger or item group and links the pages`() {
        val console = s.server.consoleSender
        val ids = EnchantApplicator.enchantManager.ids.sorted()
        val page = s.cmd(console, "selist")
        // The 99 default enchants at ten a page give ceil(99 / 10) = 10 pages.
        assertEquals("SuperEnchants - Page 1/10", page[0])
        // Skips the title line and the line after it. Each entry's display name before " - ",
        // lowercased with spaces removed, must equal the id in sorted order.
        assertEquals(ids.take(10), page.subList(2, 12).map { it.substringBefore(" - ").lowercase().replace(" ", "") })
        fun links() = console.receivedMessages.last().children().map { it.clickEvent()?.value() }
        // Page 1 carries only a forward link; the null click values belong to parts of the message
        // that have no link.
        assertEquals(listOf("/selist 2"), links().filterNotNull())

        assertEquals("SuperEnchants (filter: BOWS) - Page 2/2", s.cmd(console, "selist bows 2")[0])
        // The back link from page 2 keeps the filter, written in upper case.
        assertEquals(listOf("/selist BOWS 1"), links().filterNotNull())
        // A page past the end is shown as the last page.
        assertEquals("SuperEnchants - Page 10/10", s.cmd(console, "selist 99")[0])
        // Only the entry lines contain " - Max", so this keeps just the enchants listed under the
        // FISH_BITE trigger.
        assertEquals(listOf("Autoreel - FISH_BITE - Max 1"), s.cmd(console, "selist fish_bite").filter { " - Max" in it })
        assertEquals(listOf("Unknown filter: NONSENSE. Use an item group or trigger name."), s.cmd(console, "selist nonsense"))
        // Item groups and trigger names are both offered, lowercased, in the order shown.
        assertEquals(listOf("bows", "boots", "bow_shoot"), complete("selist", "bo"))
    }

    @Test
    fun `seinfo shows the enchant's settings with the item groups by name`() {
        val info = s.cmd(steve, "/seinfo timber")
        assertTrue(info.containsAll(listOf("Timber (timber)", "Fells the whole tree when you chop a log.", "Max Level: 3",
            "Trigger: BLOCK_BREAK", "Target: NONE", "Applicable Items: AXES", "Enchanting Table: Disabled")), info.toString())
        assertTrue(s.cmd(steve, "/seinfo lightning").contains("Enchanting Table: Enabled (weight: 2, cost: 20-30)"))
        assertEquals(listOf("Unknown enchantment: nosuch"), s.cmd(steve, "/seinfo nosuch"))
        assertEquals(listOf("Usage: /seinfo <enchant>"), s.cmd(steve, "/seinfo"))
        // Both lists are sorted because completion order is not what this test checks.
        assertEquals(listOf("timber", "tiller", "teleport", "tempest", "thanos").sorted(), complete("seinfo", "t").sorted())
    }

    @Test
    fun `sereload rereads a changed enchant file and config yml`() {
        val data = s.plugin.dataFolder
        val lightning = File(data, "enchants/lightning.yml")
        lightning.writeText(lightning.readText().replace("<yellow>Lightning", "<yellow>Thunder"))
        // A new file with only a display name and an item list, so the reload has to accept an
        // enchant with most keys left out. That raises the count from 99 to 100.
        File(data, "enchants/custom.yml").writeText("display_name: Custom\napplicable_items: [SWORDS]\n")
        File(data, "config.yml").writeText("update-checker:\n  enabled: false\nvillager-trades:\n  enabled: false\n")
        // Writing the file alone changes nothing; trades stay on until /sereload runs.
        assertTrue(s.plugin.configManager.villagerTradesEnabled)
        assertEquals(listOf("SuperEnchants reloaded! Loaded 100 enchant(s)."), s.cmd(steve, "/sereload"))
        assertEquals("<yellow>Thunder", EnchantApplicator.enchantManager["lightning"]!!.displayName)
        assertFalse(s.plugin.configManager.villagerTradesEnabled)
        // The wildcard use permission gains a child for the enchant added on reload.
        assertEquals(true, s.server.pluginManager.getPermission("superenchants.use.*")!!.children["superenchants.use.custom"])
    }

    @Test
    fun `seremove takes one enchant and its lore line off the held item`() {
        // The sword carries a lore line of its own before any enchant. This shows that enchant
        // lines go in front of it and come off without touching it.
        val sword = ItemStack(Material.DIAMOND_SWORD).apply { itemMeta = itemMeta!!.apply { lore(listOf(Component.text("Forged by Steve"))) } }
        steve.inventory.setItemInMainHand(sword)
        s.cmd(steve, "/superenchant blindness 2")
        s.cmd(steve, "/superenchant lightning 1")
        // An empty prefix offers every enchant on the held item and nothing else.
        assertEquals(listOf("lightning", "blindness").sorted(), complete("seremove", "").sorted())
        assertEquals(listOf("Removed Blindness from your item."), s.cmd(steve, "/seremove blindness"))
        assertEquals(mapOf("lightning" to 1), EnchantReader.readEnchants(sword))
        // Lightning at level 1 shows with no numeral, and the remaining enchant line still sits
        // above the item's own lore.
        assertEquals(listOf("Lightning", "Forged by Steve"), lore(sword))
        assertEquals(listOf("Your item does not have the enchantment healthsteal."), s.cmd(steve, "/seremove healthsteal"))
        // An id that could not be a real one gets the same answer as a missing enchant.
        assertEquals(listOf("Your item does not have the enchantment venom!."), s.cmd(steve, "/seremove venom!"))
        assertEquals(listOf("Usage: /seremove <enchant>"), s.cmd(steve, "/seremove"))
        s.cmd(steve, "/seremove lightning")
        // Removing the last enchant leaves only the item's own lore line.
        assertEquals(listOf("Forged by Steve"), lore(sword))
        steve.inventory.setItemInMainHand(null)
        assertEquals(listOf("You must be holding an item."), s.cmd(steve, "/seremove lightning"))
    }

    @Test
    fun `sebooks lists every enchant, a book opens its levels and a level gives that book`() {
        s.cmd(steve, "/sebooks")
        // 99 enchants at 45 a page give three pages.
        assertEquals("SE Books (1/3)", title(steve))
        val top = steve.openInventory.topInventory
        // Six rows of nine: the first 45 slots hold books in enchant order, and slot 53, the last
        // one, turns to the next page.
        assertEquals(54, top.size)
        val ids = EnchantApplicator.enchantManager.ids.toList()
        assertEquals(ids.take(45), (0 until 45).map { guiId(top.getItem(it)) })
        // Clicks in the menu are cancelled so that no item can be taken out.
        assertTrue(click(steve, 53).isCancelled)
        assertEquals("SE Books (2/3)", title(steve))
        s.cmd(steve, "/sebooks 3")
        // Page 3 holds the ids from index 90 on, the last nine, in slots 0 to 8.
        assertEquals(ids.drop(90), (0 until 9).map { guiId(steve.openInventory.topInventory.getItem(it)) })

        s.cmd(steve, "/sebooks")
        // On page 1 a book's slot equals its index in the id list, which holds as long as
        // blindness is among the first 45.
        val slot = ids.indexOf("blindness")
        assertTrue(click(steve, slot).isCancelled)
        assertEquals("SE Books Level: Blindness", title(steve))
        // In the level menu slot 1 gives level 2, as the book it hands out shows.
        assertTrue(click(steve, 1).isCancelled)
        // Slot 0 is the first free slot of a fresh inventory.
        assertEquals(mapOf("blindness" to 2), EnchantReader.readEnchants(steve.inventory.getItem(0)))
        assertEquals("Book added to your inventory.", plain(steve.receivedMessages.last()))
        // A raw slot past the top inventory's size falls in the player's own inventory, and that
        // click is cancelled too.
        assertTrue(click(steve, steve.openInventory.topInventory.size + 5).isCancelled)
    }

    @Test
    fun `segui lists only the enchants that fit the held item and a level click applies it`() {
        assertEquals(listOf("You must be holding an item."), s.cmd(steve, "/segui"))
        val pickaxe = ItemStack(Material.DIAMOND_PICKAXE)
        steve.inventory.setItemInMainHand(pickaxe)
        s.cmd(steve, "/segui")
        assertEquals("SE Apply", title(steve))
        // The menu keeps the order of enchantManager.all, filtered by the held material.
        val fits = EnchantApplicator.enchantManager.all.filter { it.canApplyTo(Material.DIAMOND_PICKAXE) }.map { it.id }
        val shown = steve.openInventory.topInventory.contents.mapNotNull(::guiId)
        assertEquals(fits, shown)
        // An index into the mapNotNull list is a slot only because the entries fill the slots from
        // 0 with no gaps.
        click(steve, shown.indexOf("veinminer"))
        assertEquals("SE Apply Level: Veinminer", title(steve))
        assertTrue(click(steve, 1).isCancelled)
        assertEquals(mapOf("veinminer" to 2), EnchantReader.readEnchants(pickaxe))
        assertEquals("Enchantment applied to your item.", plain(steve.receivedMessages.last()))
        // The menu is expected to close after a successful apply.
        assertNull(steve.openInventory)
    }

    @Test
    fun `a segui level click refuses a conflict and an empty hand`() {
        val alex = s.join("Alex", op = false)
        alex.setPermission("superenchants.gui", true)
        // The operator's /superenchant enchants the pickaxe, so this non-operator player's
        // permissions play no part in it.
        alex.inventory.setItemInMainHand(s.enchanted(Material.DIAMOND_PICKAXE, "autosmelt" to 1))
        fun openMagnetLevels() {
            s.cmd(alex, "/segui")
            // map rather than mapNotNull keeps the empty slots, so the index is the raw slot
            // itself.
            click(alex, alex.openInventory.topInventory.contents.map(::guiId).indexOf("magnet"))
        }
        openMagnetLevels()
        // Slot 0 asks for magnet level 1. The conflict with autosmelt refuses it and leaves the
        // pickaxe as it was.
        click(alex, 0)
        assertTrue(alex.receivedMessages.map(::plain).contains("magnet conflicts with autosmelt."))
        assertEquals(mapOf("autosmelt" to 1), EnchantReader.readEnchants(alex.inventory.itemInMainHand))
        openMagnetLevels()
        alex.inventory.setItemInMainHand(null)
        // The hand is emptied while the level menu is open, so the click has to look at the hand
        // again and cannot rely on the item the menu was opened for.
        click(alex, 0)
        assertEquals("You are no longer holding an item.", plain(alex.receivedMessages.last()))
    }
}
