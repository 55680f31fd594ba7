// Stand-in for the ScratchIt plug-in: hands out scratch cards and lets players finish them, firing its events.
package dev.lone.ScratchIt;

import dev.lone.ScratchIt.api.events.ScratchCardFinishEvent;
import dev.lone.ScratchIt.api.events.ScratchCardObtainedEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ScratchIt {

    /** A player obtains a card: the event fires, then the card goes into the inventory. */
    public static void give(Player player, ItemStack card) {
        Bukkit.getPluginManager().callEvent(new ScratchCardObtainedEvent(card));
        player.getInventory().addItem(card);
    }

    /** A player scratches a card to the end; unless a listener cancels, one card is used up. */
    public static boolean finish(Player player, ItemStack card) {
        ScratchCardFinishEvent event = new ScratchCardFinishEvent(player, card);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        card.setAmount(card.getAmount() - 1);
        return true;
    }
}
