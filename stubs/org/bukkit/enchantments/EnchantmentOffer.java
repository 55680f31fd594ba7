// Stands in for the Bukkit API.
package org.bukkit.enchantments;

public class EnchantmentOffer {
    private Enchantment enchantment;
    private int enchantmentLevel;
    private int cost;

    public EnchantmentOffer(Enchantment enchantment, int enchantmentLevel, int cost) {
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
        this.cost = cost;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }

    public int getCost() {
        return cost;
    }

    /**
     * Any cost is kept; Bukkit throws for costs below 1.
     */
    public void setCost(int cost) {
        this.cost = cost;
    }
}
