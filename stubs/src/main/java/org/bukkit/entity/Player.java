// Stand-in for the Paper server API: an online player. Titles and action bars it is shown are
// kept beside its messages.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public class Player extends HumanEntity {
    private final String name;
    private boolean sneaking, sprinting, flying;
    private int foodLevel = 20;
    private int totalExperience;
    public final List<Component> actionBars = new ArrayList<>();
    public final List<Title> titles = new ArrayList<>();

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    public boolean isOnline() { return isValid(); }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) { this.flying = flying; }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    /**
     * Only the total grows here; Paper also raises the level and the progress toward the next one.
     */
    public void giveExp(int amount) { totalExperience += amount; }

    public int getTotalExperience() { return totalExperience; }

    public void sendActionBar(Component message) { actionBars.add(message); }

    public void showTitle(Title title) { titles.add(title); }

    /** Fires PlayerItemDamageEvent, then adds the damage to the item in the slot; an item worn out by it breaks. */
    public void damageItemStack(EquipmentSlot slot, int amount) {
        ItemStack item = getInventory().getItem(slot);
        if (item.getType().getMaxDurability() <= 0 || !(item.getItemMeta() instanceof Damageable meta)) return;
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(this, item, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        meta.setDamage(meta.getDamage() + amount);
        item.setItemMeta(meta);
        // A worn-out item just leaves its slot here, whereas Paper fires PlayerItemBreakEvent and
        // lets Unbreaking lessen the damage before the damage event.
        if (meta.getDamage() >= item.getType().getMaxDurability()) getInventory().setItem(slot, null);
    }
}
