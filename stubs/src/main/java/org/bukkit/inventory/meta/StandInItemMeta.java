// Stand-in for the Paper server API: the one meta class of every item; it is Damageable, SkullMeta
// and EnchantmentStorageMeta at once.
package org.bukkit.inventory.meta;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.persistence.MapDataContainer;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Every item gets this one class, so a cast to SkullMeta or EnchantmentStorageMeta never fails
 * here, while Paper gives those types only to heads and enchanted books.
 */
public class StandInItemMeta implements Damageable, SkullMeta, EnchantmentStorageMeta {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Component displayName;
    private List<Component> lore;
    private Boolean glintOverride;
    private int damage;
    private Player owningPlayer;
    private MapDataContainer dataContainer = new MapDataContainer();

    @Override
    public Component displayName() { return displayName; }

    @Override
    public void displayName(Component name) { displayName = name; }

    @Override
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public Boolean getEnchantmentGlintOverride() { return glintOverride; }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) { glintOverride = override; }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return dataContainer; }

    @Override
    public int getDamage() { return damage; }

    @Override
    public void setDamage(int damage) { this.damage = damage; }

    @Override
    public Player getOwningPlayer() { return owningPlayer; }

    @Override
    public void setOwningPlayer(Player owner) { owningPlayer = owner; }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() { return new HashMap<>(); }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.dataContainer = dataContainer.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
            && Objects.equals(glintOverride, m.glintOverride) && damage == m.damage && owningPlayer == m.owningPlayer
            && dataContainer.equals(m.dataContainer);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, damage); }

    /** Writes name and lore as MiniMessage, and the damage and stored data; not the head's owner. */
    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(displayName == null ? "" : MM.serialize(displayName));
        out.writeInt(lore == null ? -1 : lore.size());
        if (lore != null) for (Component line : lore) out.writeUTF(MM.serialize(line));
        out.writeByte(glintOverride == null ? -1 : glintOverride ? 1 : 0);
        out.writeInt(damage);
        dataContainer.write(out);
    }

    public static StandInItemMeta read(DataInputStream in) throws IOException {
        StandInItemMeta meta = new StandInItemMeta();
        String name = in.readUTF();
        meta.displayName = name.isEmpty() ? null : MM.deserialize(name);
        int lines = in.readInt();
        if (lines >= 0) {
            meta.lore = new ArrayList<>();
            for (int i = 0; i < lines; i++) meta.lore.add(MM.deserialize(in.readUTF()));
        }
        byte glint = in.readByte();
        meta.glintOverride = glint < 0 ? null : glint == 1;
        meta.damage = in.readInt();
        meta.dataContainer = MapDataContainer.read(in);
        return meta;
    }
}
