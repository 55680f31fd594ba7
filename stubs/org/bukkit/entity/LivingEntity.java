// Stands in for the Bukkit API.
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    double getHealth();

    void setHealth(double health);

    EntityEquipment getEquipment();

    Block getTargetBlock(Set<Material> transparent, int maxDistance);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    Collection<PotionEffect> getActivePotionEffects();

    void removePotionEffect(PotionEffectType type);
}
