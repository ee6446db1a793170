// Stand-in for the Paper server API: a villager's trade.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade fixed at construction, unlike Paper's, which has setters; addIngredient keeps the given
 * stack uncloned and without limit, where Paper clones it and allows at most two.
 */
public class MerchantRecipe {
    private final ItemStack result;
    private final int uses, maxUses, villagerExperience;
    private final boolean experienceReward;
    private final float priceMultiplier;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience,
                          float priceMultiplier) {
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.experienceReward = experienceReward;
        this.villagerExperience = villagerExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getResult() { return result; }

    public int getUses() { return uses; }

    public int getMaxUses() { return maxUses; }

    public boolean hasExperienceReward() { return experienceReward; }

    public int getVillagerExperience() { return villagerExperience; }

    public float getPriceMultiplier() { return priceMultiplier; }

    public void addIngredient(ItemStack item) { ingredients.add(item); }

    public List<ItemStack> getIngredients() { return new ArrayList<>(ingredients); }
}
