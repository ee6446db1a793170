// Stand-in for the Paper server API: numbered slots of item stacks. getItem hands out the stored
// stack itself, so changes to it show in the inventory.
package org.bukkit.inventory;

import java.util.HashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final ItemStack[] contents;
    private final Component title;

    public Inventory(InventoryType type, int size, Component title) {
        this.type = type;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryType getType() { return type; }

    public int getSize() { return contents.length; }

    public Component getTitle() { return title; }

    /** As on the server, a stack whose amount fell to none is an empty slot. */
    public ItemStack getItem(int slot) { return contents[slot] == null || contents[slot].getAmount() <= 0 ? null : contents[slot]; }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() { return contents.clone(); }

    /** The slots that addItem fills. */
    protected int storageSize() { return contents.length; }

    /** Stacks onto similar stacks, then fills empty slots; answers what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount(), max = item.getType().getMaxStackSize();
            for (int s = 0; s < storageSize() && left > 0; s++) {
                ItemStack in = contents[s];
                if (in != null && in.isSimilar(item) && in.getAmount() < max) {
                    int moved = Math.min(left, max - in.getAmount());
                    in.setAmount(in.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (contents[s] == null) {
                    contents[s] = item.clone();
                    contents[s].setAmount(Math.min(left, max));
                    left -= contents[s].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
