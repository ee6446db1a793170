// Stand-in for the Paper server API: a living entity's inventory. Slots 0-35 are storage (0 is
// the held slot), 36-39 boots, leggings, chestplate and helmet, 40 the off hand.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * The main hand is always slot 0 here, whatever hotbar slot is chosen; Paper reads the player's
 * selected hotbar slot.
 */
public class PlayerInventory extends Inventory implements EntityEquipment {
    private static final int BOOTS = 36, OFF_HAND = 40;

    public PlayerInventory() { super(InventoryType.PLAYER, 41, Component.text("Inventory")); }

    @Override
    protected int storageSize() { return 36; }

    private int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> 0;
            case OFF_HAND -> OFF_HAND;
            case FEET -> BOOTS;
            case LEGS -> BOOTS + 1;
            case CHEST -> BOOTS + 2;
            case HEAD -> BOOTS + 3;
        };
    }

    /** The stack in the slot; an empty slot gives a fresh stack of air. */
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = getItem(slotOf(slot));
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItem(EquipmentSlot slot, ItemStack item) { setItem(slotOf(slot), item); }

    @Override
    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }

    @Override
    public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }

    @Override
    public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }

    @Override
    public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }

    @Override
    public ItemStack getHelmet() { return getItem(BOOTS + 3); }

    @Override
    public void setHelmet(ItemStack item) { setItem(BOOTS + 3, item); }

    @Override
    public ItemStack getChestplate() { return getItem(BOOTS + 2); }

    @Override
    public void setChestplate(ItemStack item) { setItem(BOOTS + 2, item); }

    @Override
    public ItemStack getLeggings() { return getItem(BOOTS + 1); }

    @Override
    public void setLeggings(ItemStack item) { setItem(BOOTS + 1, item); }

    @Override
    public ItemStack getBoots() { return getItem(BOOTS); }

    @Override
    public void setBoots(ItemStack item) { setItem(BOOTS, item); }

    /** Boots, leggings, chestplate, helmet; null for an empty slot. */
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
    }

    /**
     * Needs at least four entries and ignores any past the fourth; Paper also takes a shorter
     * array or null, clearing the slots left over, and rejects a longer one.
     */
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) setItem(BOOTS + i, armor[i]);
    }
}
