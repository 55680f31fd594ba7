// Stands in for the Bukkit API.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
