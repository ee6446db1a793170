/*
 * Builds and answers four chest GUIs that are told apart only by their title prefix. Two are paged
 * enchant lists, one for taking books and one for applying to the held item, and two pick a level
 * for one enchant. The companion functions build each inventory and tag its items with persistent
 * data: an enchant id on list books, a target page on arrows, and the real enchant on picker
 * books. onClick reads the view title to tell which GUI is open, cancels the click, and then does
 * one of four things: reopens a page, opens a level picker, gives the player a copy of a book, or
 * applies the book's enchants to the main-hand item.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.enchants.CustomEnchant
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.util.ConflictChecker
import com.garsanix.superEnchants.util.NamespacedKeys
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

class GUIListener(
    private val enchantManager: EnchantManager
) : Listener {

    companion object {
        /**
         * BOOKS_TITLE is a prefix of BOOKS_LEVELS_TITLE, and APPLY_TITLE is a prefix of
         * APPLY_LEVELS_TITLE, so onClick must also test the longer title before treating a GUI as
         * a list.
         */
        const val BOOKS_TITLE       = "SE Books"
        const val BOOKS_LEVELS_TITLE = "SE Books Level"
        const val APPLY_TITLE       = "SE Apply"
        const val APPLY_LEVELS_TITLE = "SE Apply Level"

        private val mm    = MiniMessage.miniMessage()
        private val plain = PlainTextComponentSerializer.plainText()

        // ── Shared pagination constants ───────────────────────────────────────
        private const val SLOTS_PER_PAGE = 45 // up to five rows of enchant books per page

        /**
         * Opens a paginated enchant-list GUI. The content rows hold enchant books;
         * when there are several pages an extra nav row holds the previous-page
         * arrow in its first slot and the next-page arrow in its last slot.
         */
        fun openEnchantListGUI(
            player: Player,
            enchants: List<CustomEnchant>,
            page: Int,
            titlePrefix: String,
            mm: MiniMessage
        ) {
            // Ceiling division: 46 enchants give (46+44)/45 = 2 pages, and an empty list gives 0,
            // which is raised to 1.
            val totalPages  = ((enchants.size + SLOTS_PER_PAGE - 1) / SLOTS_PER_PAGE).coerceAtLeast(1)
            // A page number carried by an old arrow is clamped, so it still opens a valid page if
            // the list has shrunk since.
            val currentPage = page.coerceIn(1, totalPages)
            val pageStart   = (currentPage - 1) * SLOTS_PER_PAGE
            // For page 2 of 46 enchants, pageStart is 45 and the end is min(90, 46) = 46, so one
            // book. An empty list yields an empty sublist from 0 to 0.
            val pageEnchants = enchants.subList(pageStart, (pageStart + SLOTS_PER_PAGE).coerceAtMost(enchants.size))

            // Size the GUI to only the rows needed for this page (+ nav row if multiple pages)
            val contentRows = ((pageEnchants.size + 8) / 9).coerceIn(1, 5)
            // contentRows is at most 5, so adding the nav row stays within the six-row chest
            // limit. For example, 1 enchant gives (1+8)/9 = 1 row and 45 give 5 rows.
            val totalRows   = if (totalPages > 1) contentRows + 1 else contentRows
            val size        = totalRows * 9

            // The page suffix follows the prefix, so onClick's startsWith checks still match paged
            // titles such as "SE Books (2/3)".
            val titleStr = if (totalPages > 1) "$titlePrefix ($currentPage/$totalPages)" else titlePrefix
            val inv = Bukkit.createInventory(null, size, mm.deserialize(titleStr))

            pageEnchants.forEachIndexed { i, enchant ->
                val book = ItemStack(Material.ENCHANTED_BOOK)
                // A book without meta is skipped, which leaves slot i empty.
                val meta = book.itemMeta ?: return@forEachIndexed
                meta.displayName(mm.deserialize(enchant.displayName))
                meta.enchantmentGlintOverride = true
                // onClick reads this id back to open the level picker for this enchant.
                meta.persistentDataContainer.set(NamespacedKeys.GUI_ENCHANT_ID, PersistentDataType.STRING, enchant.id)
                meta.lore(mutableListOf(
                    mm.deserialize("<gray>Max Level: ${enchant.maxLevel}"),
                    mm.deserialize("<yellow>Click to select level")
                ))
                book.itemMeta = meta
                inv.setItem(i, book)
            }

            if (totalPages > 1) {
                // First slot of the row after the content. With 2 content rows the previous arrow
                // sits at slot 18 and the next arrow at slot 26.
                val navRow = contentRows * 9

                if (currentPage > 1) {
                    val prev     = ItemStack(Material.ARROW)
                    val prevMeta = prev.itemMeta!!
                    prevMeta.displayName(mm.deserialize("<yellow>← Previous Page"))
                    // The arrow stores the page it leads to. onClick checks GUI_PAGE before
                    // GUI_ENCHANT_ID, so arrows never open a level picker.
                    prevMeta.persistentDataContainer.set(NamespacedKeys.GUI_PAGE, PersistentDataType.INTEGER, currentPage - 1)
                    prev.itemMeta = prevMeta
                    inv.setItem(navRow, prev)
                }

                if (currentPage < totalPages) {
                    val next     = ItemStack(Material.ARROW)
                    val nextMeta = next.itemMeta!!
                    nextMeta.displayName(mm.deserialize("<yellow>Next Page →"))
                    nextMeta.persistentDataContainer.set(NamespacedKeys.GUI_PAGE, PersistentDataType.INTEGER, currentPage + 1)
                    next.itemMeta = nextMeta
                    inv.setItem(navRow + 8, next)
                }
            }

            player.openInventory(inv)
        }

        /** Opens a level-selection GUI (one book per level from 1 to maxLevel). */
        fun openLevelSelectGUI(
            player: Player,
            enchant: CustomEnchant,
            titlePrefix: String   // BOOKS_LEVELS_TITLE or APPLY_LEVELS_TITLE
        ) {
            // One row per nine levels, clamped to 1..6. For example, maxLevel 5 gives 1 row and
            // maxLevel 10 gives 2 rows.
            val rows        = ((enchant.maxLevel + 8) / 9).coerceIn(1, 6)
            // The enchant's MiniMessage display name is flattened to plain text, so the title
            // becomes, for example, "SE Apply Level: Name" and still starts with the level prefix.
            val inv         = Bukkit.createInventory(null, rows * 9, mm.deserialize("$titlePrefix: ${plain.serialize(mm.deserialize(enchant.displayName))}"))

            for (level in 1..enchant.maxLevel) {
                val book = ItemStack(Material.ENCHANTED_BOOK)
                // The picker book carries the real custom enchant at this level. onClick later
                // reads it back through readEnchantsFromItem to give the book or apply it.
                EnchantApplicator.applyEnchant(book, enchant.id, level)
                val meta = book.itemMeta ?: continue
                // Override display name: no level suffix for single-level enchants
                val levelSuffix = if (enchant.maxLevel == 1) "" else " ${EnchantApplicator.toRoman(level)}"
                meta.displayName(mm.deserialize("${enchant.displayName}$levelSuffix"))
                meta.enchantmentGlintOverride = true
                // The lore and the LORE_COUNT entry are dropped from the picker book, so it shows
                // only the name set above.
                meta.lore(null)
                meta.persistentDataContainer.remove(NamespacedKeys.LORE_COUNT)
                book.itemMeta = meta
                // Level n goes in slot n-1, so level 1 fills the first slot.
                inv.setItem(level - 1, book)
            }

            player.openInventory(inv)
        }
    }

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        // Matching uses the plain text of the title, so MiniMessage styling in the title has no
        // effect on which GUI is detected.
        val titlePlain = plain.serialize(event.view.title())
        val isOurGUI = titlePlain.startsWith(BOOKS_TITLE) || titlePlain.startsWith(APPLY_TITLE)
        if (!isOurGUI) return

        // The click is cancelled before the clicked-inventory check, so items in the player's own
        // inventory cannot be moved while one of these GUIs is open.
        event.isCancelled = true

        val clicked = event.currentItem ?: return
        val player  = event.whoClicked as? Player ?: return

        // Only process clicks inside our top inventory
        if (event.clickedInventory != event.view.topInventory) return

        val meta = clicked.itemMeta ?: return
        val pdc  = meta.persistentDataContainer

        // Enchant list GUIs (not the level selection)
        if (titlePlain.startsWith(BOOKS_TITLE) && !titlePlain.startsWith(BOOKS_LEVELS_TITLE)) {
            val targetPage = pdc.get(NamespacedKeys.GUI_PAGE, PersistentDataType.INTEGER)
            if (targetPage != null) {
                // Page navigation
                openEnchantListGUI(player, enchantManager.all.toList(), targetPage, BOOKS_TITLE, mm)
                return
            }
            val enchantId = pdc.get(NamespacedKeys.GUI_ENCHANT_ID, PersistentDataType.STRING) ?: return
            val enchant   = enchantManager.get(enchantId) ?: return
            openLevelSelectGUI(player, enchant, BOOKS_LEVELS_TITLE)
            return
        }

        if (titlePlain.startsWith(APPLY_TITLE) && !titlePlain.startsWith(APPLY_LEVELS_TITLE)) {
            val targetPage = pdc.get(NamespacedKeys.GUI_PAGE, PersistentDataType.INTEGER)
            if (targetPage != null) {
                val heldItem   = player.inventory.itemInMainHand
                // Page turns in the apply list need a held item, because the list is filtered
                // again by the held item's type. With an empty hand the click does nothing.
                if (heldItem.type == Material.AIR) return
                val applicable = enchantManager.all.filter { it.canApplyTo(heldItem.type) }
                openEnchantListGUI(player, applicable, targetPage, APPLY_TITLE, mm)
                return
            }
            val enchantId = pdc.get(NamespacedKeys.GUI_ENCHANT_ID, PersistentDataType.STRING) ?: return
            val enchant   = enchantManager.get(enchantId) ?: return
            openLevelSelectGUI(player, enchant, APPLY_LEVELS_TITLE)
            return
        }

        // From here we handle item reads from book/apply level GUIs
        val enchants = readEnchantsFromItem(clicked)
        // Clicks on items with no readable enchant container, such as empty picker slots, end
        // here.
        if (enchants.isEmpty()) return

        when {
            titlePlain.startsWith(BOOKS_LEVELS_TITLE) -> {
                // A clone is handed out so the picker keeps its book for further clicks.
                val book = clicked.clone()
                player.inventory.addItem(book)
                player.sendMessage(mm.deserialize("<green>Book added to your inventory."))
            }

            titlePlain.startsWith(APPLY_LEVELS_TITLE) -> {
                // The main hand is read again at click time, because the player may have changed
                // or emptied it since the list was opened.
                val item = player.inventory.itemInMainHand
                if (item.type == Material.AIR) {
                    player.sendMessage(mm.deserialize("<red>You are no longer holding an item."))
                    return
                }

                // Read current enchants once before applying any, for conflict checking
                val existingEnchants = EnchantReader.readEnchants(item)

                var applied = false
                // Each id/level pair is checked on its own, and a refused pair is skipped without
                // stopping the others.
                for ((id, level) in enchants) {
                    val ench = enchantManager.get(id)
                    if (ench != null && !player.hasPermission(ench.applyPermission)) {
                        player.sendMessage(mm.deserialize("<red>You don't have permission to apply ${ench.id}."))
                        continue
                    }
                    // Players with the bypass permission skip the conflict check entirely.
                    if (!player.hasPermission("superenchants.bypass.conflicts") && ench != null) {
                        // A non-null return is the enchant already on the item that blocks this
                        // id, and it is named in the refusal message.
                        val conflictWith = ConflictChecker.hasConflict(existingEnchants, id, enchantManager)
                        if (conflictWith != null) {
                            player.sendMessage(mm.deserialize("<red>${ench.id} conflicts with $conflictWith."))
                            continue
                        }
                    }
                    EnchantApplicator.applyEnchant(item, id, level)
                    applied = true
                }
                // When every enchant was refused, the refusals above are the whole answer.
                if (!applied) return
                player.sendMessage(mm.deserialize("<green>Enchantment applied to your item."))
                // The inventory closes only after at least one enchant was applied. After refusals
                // the picker stays open.
                player.closeInventory()
            }
        }
    }

    /**
     * Returns each integer entry of the ENCHANTMENTS tag container, keyed by the key's path
     * without its namespace. Entries that are not integers are skipped, and a missing meta or
     * container gives an empty map.
     */
    private fun readEnchantsFromItem(item: ItemStack): Map<String, Int> {
        val meta      = item.itemMeta ?: return emptyMap()
        val container = meta.persistentDataContainer
            .get(NamespacedKeys.ENCHANTMENTS, PersistentDataType.TAG_CONTAINER)
            ?: return emptyMap()
        val result = mutableMapOf<String, Int>()
        container.keys.forEach { key ->
            val level = container.get(key, PersistentDataType.INTEGER) ?: return@forEach
            // Keys with the same path in different namespaces share one map slot, so the one read
            // last wins.
            result[key.key] = level
        }
        return result
    }
}
