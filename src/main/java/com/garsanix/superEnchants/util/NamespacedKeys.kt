/*
 * Holds the plugin-scoped keys used for item and GUI data. All of them are lateinit, so reading
 * any key or calling enchantKey before init throws.
 */
package com.garsanix.superEnchants.util

import org.bukkit.NamespacedKey
import org.bukkit.plugin.java.JavaPlugin

/**
 * Centralized repository for NamespacedKey constants.
 */
object NamespacedKeys {
    private lateinit var plugin: JavaPlugin

    lateinit var ENCHANTMENTS: NamespacedKey
        private set
    lateinit var LORE_COUNT: NamespacedKey
        private set
    lateinit var GUI_ENCHANT_ID: NamespacedKey
        private set
    lateinit var GUI_PAGE: NamespacedKey
        private set
    lateinit var BOW_ITEM: NamespacedKey
        private set

    /**
     * Must run at startup with the owning plugin. A later call replaces every key and the plugin
     * that enchantKey uses.
     */
    fun init(plugin: JavaPlugin) {
        this.plugin = plugin
        ENCHANTMENTS = NamespacedKey(plugin, "enchantments")
        LORE_COUNT = NamespacedKey(plugin, "lore_count")
        GUI_ENCHANT_ID = NamespacedKey(plugin, "gui_enchant_id")
        GUI_PAGE = NamespacedKey(plugin, "gui_page")
        BOW_ITEM = NamespacedKey(plugin, "bow_item")
    }

    /** Creates a NamespacedKey for an enchantment keyed by its id. */
    fun enchantKey(id: String): NamespacedKey = NamespacedKey(plugin, id)
}
