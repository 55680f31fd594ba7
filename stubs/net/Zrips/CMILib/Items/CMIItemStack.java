// Stand-in for CMILib's CMIItemStack: wraps the Bukkit item it describes.
package net.Zrips.CMILib.Items;

import org.bukkit.inventory.ItemStack;

public class CMIItemStack {
    private final ItemStack itemStack;

    public CMIItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() { return itemStack; }
}
