// Stands in for the Spigot server: a living entity with health, equipment and potion effects.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftEntityEquipment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private final EntityEquipment equipment = new CraftEntityEquipment();
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();

    public CraftLivingEntity(UUID uniqueId, EntityType type, Location location) {
        super(uniqueId, type, location);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // The cap is a fixed 20 here; Spigot checks against getMaxHealth, which attributes can
        // change.
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health must be between 0 and 20.0(" + health + ")");
        }
        this.health = health;
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    /** The first block along the line of sight from the eyes that is not transparent (AIR when null), within maxDistance. */
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // Eyes sit 1.62 above the feet for every living entity here, while Spigot uses each
        // entity's own eye height.
        Location eye = getLocation().add(0, 1.62, 0);
        Vector step = eye.getDirection();
        Block block = eye.getBlock();
        for (double d = 0; d <= maxDistance; d += 0.1) {
            block = eye.clone().add(step.getX() * d, step.getY() * d, step.getZ() * d).getBlock();
            if (transparent == null ? !block.getType().isAir() : !transparent.contains(block.getType())) {
                break;
            }
        }
        return block;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }
}
