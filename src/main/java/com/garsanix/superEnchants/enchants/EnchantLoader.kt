/*
 * Turns one enchant YAML file into a CustomEnchant, or returns null when the file is disabled or a
 * required part is invalid. load reads the fields in a fixed order and stops at the first fatal
 * problem, logging a warning that names the enchant. Private helpers each parse one optional
 * section and return null when it is absent. ITEM_GROUPS is built once when the object
 * initializes; it is shared by parseApplicableItems and by the two public group accessors.
 */
package com.garsanix.superEnchants.enchants

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionFactory
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.targets.TargetType
import com.garsanix.superEnchants.triggers.TriggerType
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Particle
import org.bukkit.Registry
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.util.logging.Logger

object EnchantLoader {

    /**
     * Keys are uppercase, and every lookup uppercases its input first. ARMOR, TOOLS and MELEE
     * repeat materials from the single-type groups, but callers add them into a set, so listing
     * both SWORDS and MELEE gives no duplicates. Copper entries come from tryMaterial, and
     * listOfNotNull drops any that the running server does not know. That makes those groups one
     * entry shorter, for example 6 swords instead of 7.
     */
    private val ITEM_GROUPS: Map<String, List<Material>> = mapOf(
        "SWORDS" to listOfNotNull(
            Material.WOODEN_SWORD, Material.STONE_SWORD, Material.IRON_SWORD,
            Material.GOLDEN_SWORD, Material.DIAMOND_SWORD, Material.NETHERITE_SWORD,
            tryMaterial("COPPER_SWORD")
        ),
        "AXES" to listOfNotNull(
            Material.WOODEN_AXE, Material.STONE_AXE, Material.IRON_AXE,
            Material.GOLDEN_AXE, Material.DIAMOND_AXE, Material.NETHERITE_AXE,
            tryMaterial("COPPER_AXE")
        ),
        "PICKAXES" to listOfNotNull(
            Material.WOODEN_PICKAXE, Material.STONE_PICKAXE, Material.IRON_PICKAXE,
            Material.GOLDEN_PICKAXE, Material.DIAMOND_PICKAXE, Material.NETHERITE_PICKAXE,
            tryMaterial("COPPER_PICKAXE")
        ),
        "SHOVELS" to listOfNotNull(
            Material.WOODEN_SHOVEL, Material.STONE_SHOVEL, Material.IRON_SHOVEL,
            Material.GOLDEN_SHOVEL, Material.DIAMOND_SHOVEL, Material.NETHERITE_SHOVEL,
            tryMaterial("COPPER_SHOVEL")
        ),
        "HOES" to listOfNotNull(
            Material.WOODEN_HOE, Material.STONE_HOE, Material.IRON_HOE,
            Material.GOLDEN_HOE, Material.DIAMOND_HOE, Material.NETHERITE_HOE,
            tryMaterial("COPPER_HOE")
        ),
        "BOWS" to listOf(
            Material.BOW,
            Material.CROSSBOW
        ),
        "FISHING_RODS" to listOf(
            Material.FISHING_ROD
        ),
        "MACES" to listOf(
            Material.MACE
        ),
        "TRIDENTS" to listOf(
            Material.TRIDENT
        ),
        "HELMETS" to listOfNotNull(
            Material.LEATHER_HELMET, Material.CHAINMAIL_HELMET,
            Material.IRON_HELMET, Material.GOLDEN_HELMET,
            Material.DIAMOND_HELMET, Material.NETHERITE_HELMET,
            tryMaterial("COPPER_HELMET")
        ),
        "CHESTPLATES" to listOfNotNull(
            Material.LEATHER_CHESTPLATE, Material.CHAINMAIL_CHESTPLATE,
            Material.IRON_CHESTPLATE, Material.GOLDEN_CHESTPLATE,
            Material.DIAMOND_CHESTPLATE, Material.NETHERITE_CHESTPLATE,
            tryMaterial("COPPER_CHESTPLATE")
        ),
        "LEGGINGS" to listOfNotNull(
            Material.LEATHER_LEGGINGS, Material.CHAINMAIL_LEGGINGS,
            Material.IRON_LEGGINGS, Material.GOLDEN_LEGGINGS,
            Material.DIAMOND_LEGGINGS, Material.NETHERITE_LEGGINGS,
            tryMaterial("COPPER_LEGGINGS")
        ),
        "BOOTS" to listOfNotNull(
            Material.LEATHER_BOOTS, Material.CHAINMAIL_BOOTS,
            Material.IRON_BOOTS, Material.GOLDEN_BOOTS,
            Material.DIAMOND_BOOTS, Material.NETHERITE_BOOTS,
            tryMaterial("COPPER_BOOTS")
        ),
        "ARMOR" to listOfNotNull(
            // Helmets
            Material.LEATHER_HELMET, Material.CHAINMAIL_HELMET, Material.IRON_HELMET,
            Material.GOLDEN_HELMET, Material.DIAMOND_HELMET, Material.NETHERITE_HELMET,
            tryMaterial("COPPER_HELMET"),
            // Chestplates
            Material.LEATHER_CHESTPLATE, Material.CHAINMAIL_CHESTPLATE, Material.IRON_CHESTPLATE,
            Material.GOLDEN_CHESTPLATE, Material.DIAMOND_CHESTPLATE, Material.NETHERITE_CHESTPLATE,
            tryMaterial("COPPER_CHESTPLATE"),
            // Leggings
            Material.LEATHER_LEGGINGS, Material.CHAINMAIL_LEGGINGS, Material.IRON_LEGGINGS,
            Material.GOLDEN_LEGGINGS, Material.DIAMOND_LEGGINGS, Material.NETHERITE_LEGGINGS,
            tryMaterial("COPPER_LEGGINGS"),
            // Boots
            Material.LEATHER_BOOTS, Material.CHAINMAIL_BOOTS, Material.IRON_BOOTS,
            Material.GOLDEN_BOOTS, Material.DIAMOND_BOOTS, Material.NETHERITE_BOOTS,
            tryMaterial("COPPER_BOOTS")
        ),
        "TOOLS" to listOfNotNull(
            // Pickaxes
            Material.WOODEN_PICKAXE, Material.STONE_PICKAXE, Material.IRON_PICKAXE,
            Material.GOLDEN_PICKAXE, Material.DIAMOND_PICKAXE, Material.NETHERITE_PICKAXE,
            tryMaterial("COPPER_PICKAXE"),
            // Axes
            Material.WOODEN_AXE, Material.STONE_AXE, Material.IRON_AXE,
            Material.GOLDEN_AXE, Material.DIAMOND_AXE, Material.NETHERITE_AXE,
            tryMaterial("COPPER_AXE"),
            // Shovels
            Material.WOODEN_SHOVEL, Material.STONE_SHOVEL, Material.IRON_SHOVEL,
            Material.GOLDEN_SHOVEL, Material.DIAMOND_SHOVEL, Material.NETHERITE_SHOVEL,
            tryMaterial("COPPER_SHOVEL"),
            // Hoes
            Material.WOODEN_HOE, Material.STONE_HOE, Material.IRON_HOE,
            Material.GOLDEN_HOE, Material.DIAMOND_HOE, Material.NETHERITE_HOE,
            tryMaterial("COPPER_HOE")
        ),
        "MELEE" to listOfNotNull(
            // Swords
            Material.WOODEN_SWORD, Material.STONE_SWORD, Material.IRON_SWORD,
            Material.GOLDEN_SWORD, Material.DIAMOND_SWORD, Material.NETHERITE_SWORD,
            tryMaterial("COPPER_SWORD"),
            // Axes
            Material.WOODEN_AXE, Material.STONE_AXE, Material.IRON_AXE,
            Material.GOLDEN_AXE, Material.DIAMOND_AXE, Material.NETHERITE_AXE,
            tryMaterial("COPPER_AXE")
        ),
        "SHIELDS" to listOf(
            Material.SHIELD
        )
    )

    /**
     * Resolves the material by name at runtime, so a name missing from the server's Material enum
     * gives null instead of an error.
     */
    private fun tryMaterial(name: String): Material? {
        return Material.matchMaterial(name)
    }

    /**
     * Returns the uppercase group names used as keys in ITEM_GROUPS.
     */
    fun getItemGroupNames(): Set<String> = ITEM_GROUPS.keys

    /**
     * Matching ignores case because the name is uppercased. For example, "swords" finds the SWORDS
     * list, and an unknown name gives null.
     */
    fun getItemGroup(name: String): List<Material>? = ITEM_GROUPS[name.uppercase()]

    /**
     * A bad sound or particle only drops that effect, and the enchant still loads. A disabled
     * file, a missing display_name, no usable items, a bad trigger or target, or an actions
     * section where nothing parses makes the whole enchant null.
     */
    fun load(file: File, logger: Logger): CustomEnchant? {
        // For example, "Life_Steal.yml" becomes "life_steal". The same id appears in every warning
        // and matches the lowercased conflict names.
        val id = file.nameWithoutExtension.lowercase()
        val config = YamlConfiguration.loadConfiguration(file)

        // A disabled file is skipped without any warning.
        if (config.getBoolean("disabled", false)) return null

        val displayName = config.getString("display_name")
        if (displayName == null) {
            logger.warning("Enchant '$id' missing display_name")
            return null
        }

        val description = config.getStringList("description")
        // No range check is done here, so 0 or a negative level passes through unchanged.
        val maxLevel = config.getInt("max_level", 1)

        val applicableItemsStrings = config.getStringList("applicable_items")
        val applicableItems = parseApplicableItems(applicableItemsStrings)
        // Unknown item names are skipped silently, so the enchant fails only when none of them
        // resolve. For example, [SWORDS, NOT_A_THING] still keeps the sword materials.
        if (applicableItems.isEmpty()) {
            logger.warning("Enchant '$id' has no valid applicable_items")
            return null
        }

        // Parse trigger(s) - list form (triggers: [...]) or single value (trigger: X)
        val triggers = parseTriggers(config, id, logger) ?: return null

        val targetStr = config.getString("target", "ALL_ENTITIES")!!
        // If target is absent, ALL_ENTITIES is used; an unrecognized name stops the load.
        val target = TargetType.fromString(targetStr)
        if (target == null) {
            logger.warning("Enchant '$id' has invalid target")
            return null
        }

        // The raw value, whatever its YAML type, goes to ScalingFunction.fromConfig. An absent
        // chance key leaves chance null.
        val chance = config.get("chance")?.let { ScalingFunction.fromConfig(it) }
        // cooldown defaults to 0 when absent.
        val cooldown = config.getLong("cooldown", 0)

        val enchantingTable = parseEnchantingTable(config)
        val villagerTrades = parseVillagerTrade(config)
        val lootGeneration = parseLootGeneration(config)
        val conflicts = parseConflicts(config)
        // These two helpers log their own warnings and return null on bad input, and loading
        // continues.
        val sound = parseSound(config, id, logger)
        val particle = parseParticle(config, id, logger)

        // Parse named actions
        val actions = mutableMapOf<String, Action>()
        // Actions are stored under their YAML section name. Entries that are not sections are
        // skipped with no warning, and entries that fail to parse are logged and left out.
        val actionsSection = config.getConfigurationSection("actions")
        if (actionsSection != null) {
            for (key in actionsSection.getKeys(false)) {
                val actionSection = actionsSection.getConfigurationSection(key) ?: continue
                val action = ActionFactory.create(actionSection)
                if (action != null) {
                    actions[key] = action
                } else {
                    logger.warning("Enchant '$id' action '$key' failed to parse")
                }
            }
        }

        // Rejects the enchant only when the section has keys but no action parsed. A missing or
        // empty actions section loads with an empty map. A section holding only scalar entries is
        // also rejected here, since those keys count but are skipped above.
        if (actions.isEmpty() && actionsSection != null && actionsSection.getKeys(false).isNotEmpty()) {
            logger.warning("Enchant '$id' has no valid actions")
            return null
        }

        return CustomEnchant(
            id = id,
            displayName = displayName,
            description = description,
            maxLevel = maxLevel,
            applicableItems = applicableItems,
            triggers = triggers,
            target = target,
            chance = chance,
            cooldown = cooldown,
            enchantingTable = enchantingTable,
            conflicts = conflicts,
            sound = sound,
            particle = particle,
            actions = actions,
            villagerTrade = villagerTrades,
            lootGeneration = lootGeneration
        )
    }

    /**
     * Returns null to make load abort. A non-empty triggers list takes priority, and any single
     * trigger key is then ignored.
     */
    private fun parseTriggers(config: YamlConfiguration, id: String, logger: Logger): Set<TriggerType>? {
        // Try the list form first: triggers: [...]
        val triggersList = config.getStringList("triggers")
        // One invalid entry rejects the whole list rather than being skipped. Repeated names
        // collapse in the set, so [ATTACK_ENTITY, ATTACK_ENTITY] gives one trigger.
        if (triggersList.isNotEmpty()) {
            val triggers = mutableSetOf<TriggerType>()
            for (triggerStr in triggersList) {
                val trigger = TriggerType.fromString(triggerStr)
                if (trigger == null) {
                    logger.warning("Enchant '$id' has invalid trigger: $triggerStr")
                    return null
                }
                triggers.add(trigger)
            }
            return triggers
        }

        // Fall back to a single value: trigger: X
        val triggerStr = config.getString("trigger", "ATTACK_ENTITY")!!
        // With neither key present, this falls back to ATTACK_ENTITY.
        val trigger = TriggerType.fromString(triggerStr)
        if (trigger == null) {
            logger.warning("Enchant '$id' has invalid trigger")
            return null
        }
        return setOf(trigger)
    }

    /**
     * Names are uppercased before either lookup, so the config can use any case. For example,
     * ["melee", "trident"] gives the 12 or 14 MELEE materials plus TRIDENT.
     */
    private fun parseApplicableItems(list: List<String>): Set<Material> {
        val items = mutableSetOf<Material>()
        for (itemStr in list) {
            val upper = itemStr.uppercase()

            // Check if it's a group
            val group = ITEM_GROUPS[upper]
            // A group name is checked before a material name, so a string matching both is
            // expanded as the group.
            if (group != null) {
                items.addAll(group)
                continue
            }

            // Otherwise try to parse as Material
            val mat = Material.matchMaterial(upper)
            // Names that are neither a group nor a material are dropped without a warning; load
            // only checks whether the result is empty.
            if (mat != null) {
                items.add(mat)
            }
        }
        return items
    }

    /**
     * Unlike the enchanting table, a present section always yields a config, even when enabled is
     * false. Defaults are weight 5 and costs 10 and 32; nothing checks that the base cost is at
     * most the maximum.
     */
    private fun parseVillagerTrade(config: YamlConfiguration): VillagerTradeConfig? {
        val section = config.getConfigurationSection("villager_trades") ?: return null
        val enabled = section.getBoolean("enabled", true)

        return VillagerTradeConfig(
            enabled = enabled,
            weight = section.getInt("weight", 5),
            baseEmeraldCost = section.getInt("base_emerald_cost", 10),
            maxEmeraldCost = section.getInt("max_emerald_cost", 32)
        )
    }

    /**
     * A present section always yields a config with enabled defaulting to true and weight
     * defaulting to 5.
     */
    private fun parseLootGeneration(config: YamlConfiguration): LootConfig? {
        val section = config.getConfigurationSection("loot_generation") ?: return null
        val enabled = section.getBoolean("enabled", true)

        return LootConfig(
            enabled = enabled,
            weight = section.getInt("weight", 5)
        )
    }

    private fun parseEnchantingTable(config: YamlConfiguration): EnchantingTableConfig? {
        val section = config.getConfigurationSection("enchanting_table") ?: return null
        // Enabled defaults to false here, so the section alone does not turn the feature on.
        val enabled = section.getBoolean("enabled", false)
        // A disabled table returns null, which means any result is always built with enabled set
        // to true.
        if (!enabled) return null

        return EnchantingTableConfig(
            enabled = true,
            weight = section.getInt("weight", 5),
            minCost = section.getInt("min_cost", 1),
            maxCost = section.getInt("max_cost", 30)
        )
    }

    private fun parseConflicts(config: YamlConfiguration): Set<String> {
        // Names are lowercased so they compare equal to ids built in load. For example,
        // "Life_Steal" becomes "life_steal".
        return config.getStringList("conflicts")
            .map { it.lowercase() }
            .toSet()
    }

    private fun parseSound(config: YamlConfiguration, id: String, logger: Logger): SoundConfig? {
        val section = config.getConfigurationSection("sound") ?: return null
        // A missing section or a missing type gives no sound and no warning; only an unknown type
        // is logged.
        val typeName = section.getString("type") ?: return null

        @Suppress("DEPRECATION")
        val type = Registry.SOUNDS.get(NamespacedKey.minecraft(typeName.lowercase()))

        if (type == null) {
            logger.warning("Enchant '$id' has invalid sound type: $typeName")
            return null
        }

        return SoundConfig(
            type = type,
            volume = section.getDouble("volume", 1.0).toFloat(),
            pitch = section.getDouble("pitch", 1.0).toFloat()
        )
    }

    private fun parseParticle(config: YamlConfiguration, id: String, logger: Logger): ParticleConfig? {
        val section = config.getConfigurationSection("particle") ?: return null
        val typeName = section.getString("type") ?: return null

        val type = try {
            // The name is uppercased to match the enum constant. valueOf throws
            // IllegalArgumentException for an unknown name, and that exception is caught to log
            // and return null.
            Particle.valueOf(typeName.uppercase())
        } catch (e: IllegalArgumentException) {
            logger.warning("Enchant '$id' has invalid particle type: $typeName")
            return null
        }

        // If location is absent it defaults to SELF. It is uppercased so that lowercase config
        // values match ParticleLocation constants.
        val locationStr = section.getString("location", "SELF")!!.uppercase()
        val location = try {
            ParticleLocation.valueOf(locationStr)
        } catch (e: IllegalArgumentException) {
            logger.warning("Enchant '$id' has invalid particle location: $locationStr")
            return null
        }

        // Defaults are count 10, spread 0.5 and speed 0.1, with no range checks.
        return ParticleConfig(
            type = type,
            count = section.getInt("count", 10),
            spread = section.getDouble("spread", 0.5),
            speed = section.getDouble("speed", 0.1),
            location = location
        )
    }
}
