package cz.telrevel.bcore.Spigot.Modules.Soulbound;

import cz.telrevel.bcore.Spigot.Other.TheAPI.Ref;

import org.bukkit.enchantments.Enchantment;

/**
 * Holds the Soulbound enchantment and registers it with the server.
 */
public class CustomEnchant {

  public static final Enchantment SOULBOUND = new EnchantmentWrapper("soulbound");

  /**
   * Runs on every load, so an enchantment already registered is left as it is. The server takes
   * new enchantments only while its acceptingNew flag is set.
   */
  public static void register() {
    if (Enchantment.getByKey(SOULBOUND.getKey()) != null) return;
    try {
      Ref.field(Enchantment.class, "acceptingNew").set(null, true);
      Enchantment.registerEnchantment(SOULBOUND);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
