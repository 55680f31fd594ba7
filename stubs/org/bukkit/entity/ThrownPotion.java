// Stands in for the Bukkit API (named in XSeries' signatures).
package org.bukkit.entity;

public interface ThrownPotion extends Projectile {
}
