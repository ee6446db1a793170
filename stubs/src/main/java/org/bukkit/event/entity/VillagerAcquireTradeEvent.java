// Stand-in for the Paper server API: a villager gains a trade.
package org.bukkit.event.entity;

import org.bukkit.entity.Villager;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.MerchantRecipe;

/**
 * Holds a villager and the trade it gains, which may be replaced.
 */
public class VillagerAcquireTradeEvent extends CancellableEvent {
    private final Villager entity;
    private MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(Villager entity, MerchantRecipe recipe) {
        this.entity = entity;
        this.recipe = recipe;
    }

    public Villager getEntity() { return entity; }

    public MerchantRecipe getRecipe() { return recipe; }

    public void setRecipe(MerchantRecipe recipe) { this.recipe = recipe; }
}
