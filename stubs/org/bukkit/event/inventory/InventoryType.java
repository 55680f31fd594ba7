// Stands in for the Bukkit API.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), PLAYER(41, "Player"), ENDER_CHEST(27, "Ender Chest"), ENCHANTING(2, "Enchanting"), ANVIL(3, "Repairing"),
    GRINDSTONE(3, "Repair & Disenchant"), CRAFTING(5, "Crafting");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        size = defaultSize;
        title = defaultTitle;
    }

    public int getDefaultSize() { return size; }

    public String getDefaultTitle() { return title; }

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE
    }
}
