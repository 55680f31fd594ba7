// Stands in for the Bukkit API: the materials the code, XSeries and the bundled settings name.
package org.bukkit;

public enum Material {
    // blocks
    AIR(true), STONE(true), COBBLESTONE(true), BASALT(true), BLACKSTONE(true), NETHERRACK(true), COAL_ORE(true),
    IRON_ORE(true), GOLD_ORE(true), NETHER_QUARTZ_ORE(true), GILDED_BLACKSTONE(true), REDSTONE_ORE(true),
    EMERALD_ORE(true), DIAMOND_ORE(true), LAPIS_ORE(true), WHITE_CONCRETE(true), SUGAR_CANE(true), STONE_BRICKS(true),
    DIRT(true), SNOW(true), NETHER_WART(true), GRASS_BLOCK(true), GRASS(true), POLISHED_BLACKSTONE(true),
    POLISHED_BLACKSTONE_BRICKS(true), GRAVEL(true), WARPED_WART_BLOCK(true), SAND(true), GLASS(true), OAK_LOG(true),
    OAK_PLANKS(true), BEDROCK(true), WATER(true), LAVA(true), BARRIER(true), SMITHING_TABLE(true), CHEST(true),
    FURNACE(true), HOPPER(true), TNT(true), OBSIDIAN(true), REDSTONE_WIRE(true), REPEATER(true), DISPENSER(true),
    BEACON(true), CAULDRON(true), WATER_CAULDRON(true), LAVA_CAULDRON(true), ENCHANTING_TABLE(true), ANVIL(true),
    GRINDSTONE(true), CRAFTING_TABLE(true), ENDER_CHEST(true), STONE_PRESSURE_PLATE(true), OAK_PRESSURE_PLATE(true),
    LIGHT_WEIGHTED_PRESSURE_PLATE(true), HEAVY_WEIGHTED_PRESSURE_PLATE(true), OAK_SIGN(true), OAK_WALL_SIGN(true),
    PLAYER_HEAD(true), PLAYER_WALL_HEAD(true), BLACK_STAINED_GLASS_PANE(true), GRAY_STAINED_GLASS_PANE(true),
    DIAMOND_BLOCK(true), GOLD_BLOCK(true), IRON_BLOCK(true), EMERALD_BLOCK(true),
    // items
    LAPIS_LAZULI(false), PAPER(false), BOOK(false), ENCHANTED_BOOK(false), NAME_TAG(false), MINECART(false),
    CHEST_MINECART(false), FURNACE_MINECART(false), HOPPER_MINECART(false), TNT_MINECART(false), ARMOR_STAND(false),
    DIAMOND(false), EMERALD(false), GOLD_INGOT(false), IRON_INGOT(false), NETHERITE_INGOT(false), NETHER_STAR(false),
    EXPERIENCE_BOTTLE(false), GOLDEN_APPLE(false), ENCHANTED_GOLDEN_APPLE(false), BREAD(false), COOKED_BEEF(false),
    DIAMOND_SWORD(false), DIAMOND_PICKAXE(false), DIAMOND_AXE(false), DIAMOND_HELMET(false), DIAMOND_CHESTPLATE(false),
    DIAMOND_LEGGINGS(false), DIAMOND_BOOTS(false), IRON_SWORD(false), BOW(false), ARROW(false), ELYTRA(false),
    TOTEM_OF_UNDYING(false), ENDER_PEARL(false), COMPASS(false), CLOCK(false), POTION(false), SPLASH_POTION(false),
    LINGERING_POTION(false), TIPPED_ARROW(false), FIREWORK_ROCKET(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    /** 1 for tools, armour, potions, books and carts, 16 for pearls, 64 for the rest. */
    public int getMaxStackSize() {
        // Sizes come from the name here, not from game data: armour stands and signs get 64, where
        // the game stacks them to 16.
        if (name().matches(".*_(SWORD|PICKAXE|AXE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|POTION|BOOK|MINECART)|BOW|ELYTRA|TOTEM_OF_UNDYING|POTION|MINECART")) {
            return 1;
        }
        return this == ENDER_PEARL ? 16 : 64;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of that exact name, or null. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
