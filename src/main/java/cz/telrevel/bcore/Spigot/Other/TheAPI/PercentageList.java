package cz.telrevel.bcore.Spigot.Other.TheAPI;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Items with weights; getRandom picks one with probability weight / sum of weights.
 */
public class PercentageList<T> {

    private final Map<T, Double> items = new LinkedHashMap<>();
    private double total;

    public void add(T item, double chance) {
        Double old = items.put(item, chance);
        total += chance - (old == null ? 0 : old);
    }

    /**
     * Null when the list is empty.
     */
    public T getRandom() {
        double r = ThreadLocalRandom.current().nextDouble() * total;
        T last = null;
        for (Map.Entry<T, Double> e : items.entrySet()) {
            last = e.getKey();
            r -= e.getValue();
            if (r < 0) break;
        }
        return last;
    }
}
