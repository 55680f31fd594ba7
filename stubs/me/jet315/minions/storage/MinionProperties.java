// Stand-in for JetsMinions' MinionProperties: one minion type (its name, default skin and item).
package me.jet315.minions.storage;

import org.bukkit.inventory.ItemStack;

public class MinionProperties {
    private final String identifier;
    private final MinionSkin defaultSkin;
    private final ItemStack displayItem;

    public MinionProperties(String identifier, String skinDisplayName, ItemStack displayItem) {
        this.identifier = identifier;
        this.defaultSkin = new MinionSkin(skinDisplayName);
        this.displayItem = displayItem;
    }

    public String getIdentifier() { return identifier; }

    public MinionSkin getDefaultMinionSkin() { return defaultSkin; }

    public ItemStack getDisplayItem() { return displayItem; }

    public static class MinionSkin {
        private final String displayName;

        public MinionSkin(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() { return displayName; }
    }
}
