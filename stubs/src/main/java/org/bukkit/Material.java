// Stand-in for the Paper server API: the materials that the plug-in and its enchant files name.
// Kinds: 'a' air, 'b' solid block (value = hardness), 'c' crop or plant (value = maximum age),
// 'f' fluid, 't' item with durability (value = maximum durability), 'e' edible item, 'i' item.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.AgeableData;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.SimpleBlockData;

public enum Material {
    AIR('a', 0), CAVE_AIR('a', 0), WATER('f', 0), LAVA('f', 0),
    STONE('b', 1.5), COBBLESTONE('b', 2), DIRT('b', 0.5), GRASS_BLOCK('b', 0.6), FARMLAND('b', 0.6),
    SAND('b', 0.5), GLASS('b', 0.3), BEDROCK('b', -1), OBSIDIAN('b', 50), NETHERRACK('b', 0.4),
    OAK_LOG('b', 2), BIRCH_LOG('b', 2), SPRUCE_LOG('b', 2), OAK_LEAVES('b', 0.2), MELON('b', 1), PUMPKIN('b', 1),
    COAL_ORE('b', 3), DEEPSLATE_COAL_ORE('b', 4.5), IRON_ORE('b', 3), DEEPSLATE_IRON_ORE('b', 4.5),
    GOLD_ORE('b', 3), DEEPSLATE_GOLD_ORE('b', 4.5), DIAMOND_ORE('b', 3), DEEPSLATE_DIAMOND_ORE('b', 4.5),
    EMERALD_ORE('b', 3), DEEPSLATE_EMERALD_ORE('b', 4.5), LAPIS_ORE('b', 3), DEEPSLATE_LAPIS_ORE('b', 4.5),
    REDSTONE_ORE('b', 3), DEEPSLATE_REDSTONE_ORE('b', 4.5), COPPER_ORE('b', 3), DEEPSLATE_COPPER_ORE('b', 4.5),
    NETHER_GOLD_ORE('b', 3), NETHER_QUARTZ_ORE('b', 3), ANCIENT_DEBRIS('b', 30),
    WHEAT('c', 7), CARROTS('c', 7), POTATOES('c', 7), BEETROOTS('c', 3), NETHER_WART('c', 3), COCOA('c', 2),
    SWEET_BERRY_BUSH('c', 3), PITCHER_CROP('c', 4), TORCHFLOWER_CROP('c', 1), SUGAR_CANE('c', 15),
    RAW_IRON, RAW_GOLD, RAW_COPPER, IRON_INGOT, GOLD_INGOT, COPPER_INGOT, NETHERITE_SCRAP, COAL, DIAMOND,
    EMERALD, ARROW, BOOK, ENCHANTED_BOOK, PLAYER_HEAD, WHEAT_SEEDS, BEETROOT_SEEDS, MELON_SEEDS,
    PUMPKIN_SEEDS, TORCHFLOWER_SEEDS, PITCHER_POD, POTION, MILK_BUCKET,
    APPLE('e', 0), BREAD('e', 0), COOKED_BEEF('e', 0), GOLDEN_APPLE('e', 0), CARROT('e', 0), POTATO('e', 0),
    COD('e', 0), SALMON('e', 0), TROPICAL_FISH('e', 0), PUFFERFISH('e', 0),
    WOODEN_SWORD('t', 59), WOODEN_AXE('t', 59), WOODEN_PICKAXE('t', 59), WOODEN_SHOVEL('t', 59), WOODEN_HOE('t', 59),
    STONE_SWORD('t', 131), STONE_AXE('t', 131), STONE_PICKAXE('t', 131), STONE_SHOVEL('t', 131), STONE_HOE('t', 131),
    IRON_SWORD('t', 250), IRON_AXE('t', 250), IRON_PICKAXE('t', 250), IRON_SHOVEL('t', 250), IRON_HOE('t', 250),
    GOLDEN_SWORD('t', 32), GOLDEN_AXE('t', 32), GOLDEN_PICKAXE('t', 32), GOLDEN_SHOVEL('t', 32), GOLDEN_HOE('t', 32),
    DIAMOND_SWORD('t', 1561), DIAMOND_AXE('t', 1561), DIAMOND_PICKAXE('t', 1561), DIAMOND_SHOVEL('t', 1561),
    DIAMOND_HOE('t', 1561),
    NETHERITE_SWORD('t', 2031), NETHERITE_AXE('t', 2031), NETHERITE_PICKAXE('t', 2031), NETHERITE_SHOVEL('t', 2031),
    NETHERITE_HOE('t', 2031),
    BOW('t', 384), CROSSBOW('t', 465), FISHING_ROD('t', 64), MACE('t', 500), TRIDENT('t', 250), SHIELD('t', 336),
    ELYTRA('t', 432),
    LEATHER_HELMET('t', 55), LEATHER_CHESTPLATE('t', 80), LEATHER_LEGGINGS('t', 75), LEATHER_BOOTS('t', 65),
    CHAINMAIL_HELMET('t', 165), CHAINMAIL_CHESTPLATE('t', 240), CHAINMAIL_LEGGINGS('t', 225), CHAINMAIL_BOOTS('t', 195),
    IRON_HELMET('t', 165), IRON_CHESTPLATE('t', 240), IRON_LEGGINGS('t', 225), IRON_BOOTS('t', 195),
    GOLDEN_HELMET('t', 77), GOLDEN_CHESTPLATE('t', 112), GOLDEN_LEGGINGS('t', 105), GOLDEN_BOOTS('t', 91),
    DIAMOND_HELMET('t', 363), DIAMOND_CHESTPLATE('t', 528), DIAMOND_LEGGINGS('t', 495), DIAMOND_BOOTS('t', 429),
    NETHERITE_HELMET('t', 407), NETHERITE_CHESTPLATE('t', 592), NETHERITE_LEGGINGS('t', 555), NETHERITE_BOOTS('t', 481);

    private final char kind;
    private final double value;

    Material() { this('i', 0); }

    Material(char kind, double value) {
        this.kind = kind;
        this.value = value;
    }

    /** The material of that name, case-insensitive, with or without "minecraft:"; null if unknown. */
    public static Material matchMaterial(String name) {
        String n = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() { return kind == 'a'; }

    public boolean isSolid() { return kind == 'b'; }

    public boolean isEdible() { return kind == 'e'; }

    /**
     * An item gets 0 here, whereas Bukkit's getHardness throws IllegalArgumentException for a
     * material that is not a block.
     */
    public float getHardness() { return kind == 'b' ? (float) value : kind == 'f' ? 100f : 0f; }

    public short getMaxDurability() { return kind == 't' ? (short) value : 0; }

    /**
     * POTION and MILK_BUCKET get 64 here, though in the game both stack to 1.
     */
    public int getMaxStackSize() { return kind == 't' || this == ENCHANTED_BOOK ? 1 : 64; }

    /**
     * Bukkit's Material has no getMaxAge; in Bukkit the maximum age comes from Ageable block data.
     */
    public int getMaxAge() { return kind == 'c' ? (int) value : 0; }

    public BlockData createBlockData() { return kind == 'c' ? new AgeableData(this) : new SimpleBlockData(this); }
}
