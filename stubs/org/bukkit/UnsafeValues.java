// Stands in for the Bukkit API.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface UnsafeValues {
    ItemStack modifyItemStack(ItemStack stack, String arguments);
}
