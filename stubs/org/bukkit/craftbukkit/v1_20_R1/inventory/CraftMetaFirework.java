// Stands in for the Spigot server: the meta of a firework rocket.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Firework meta holding an effect list, copied on clone and compared in equals.
 */
public class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();

    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    @Override
    public List<FireworkEffect> getEffects() {
        return List.copyOf(effects);
    }

    @Override
    public void removeEffect(int index) {
        effects.remove(index);
    }

    @Override
    public CraftMetaFirework clone() {
        CraftMetaFirework clone = (CraftMetaFirework) super.clone();
        clone.effects = new ArrayList<>(effects);
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((CraftMetaFirework) o).effects.equals(effects);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + effects.hashCode();
    }
}
