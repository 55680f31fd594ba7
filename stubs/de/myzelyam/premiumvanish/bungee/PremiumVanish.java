// Stand-in for the PremiumVanish plug-in on BungeeCord: holds the vanished players; /vanish <player> toggles one.
package de.myzelyam.premiumvanish.bungee;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;

public class PremiumVanish extends Plugin {
    public static final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    @Override
    public void onEnable() {
        getProxy().getPluginManager().registerCommand(this, new Command("vanish", "pv.use") {
            @Override
            public void execute(CommandSender sender, String[] args) {
                ProxiedPlayer player = args.length == 1 ? getProxy().getPlayer(args[0]) : null;
                if (player == null) {
                    sender.sendMessage(new TextComponent("Usage: /vanish <online player>"));
                    return;
                }
                boolean now = !vanished.remove(player.getUniqueId());
                if (now) vanished.add(player.getUniqueId());
                sender.sendMessage(new TextComponent(player.getName() + (now ? " is now vanished" : " is now visible")));
            }
        });
    }
}
