// Stands in for the Bukkit API (named in XSeries' signatures).
package org.bukkit.potion;

public enum PotionType {
    UNCRAFTABLE
}
