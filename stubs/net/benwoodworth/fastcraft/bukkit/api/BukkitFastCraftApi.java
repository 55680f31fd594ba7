// Stand-in for FastCraft's BukkitFastCraftApi: static access to the players' preferences.
package net.benwoodworth.fastcraft.bukkit.api;

public class BukkitFastCraftApi {
    private static final BukkitFastCraftApi api = new BukkitFastCraftApi();
    private final FastCraftPreferences preferences = new FastCraftPreferences();

    public static BukkitFastCraftApi getApi() { return api; }

    public FastCraftPreferences getPreferences() { return preferences; }
}
