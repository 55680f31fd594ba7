/*
 * Scheduled task that walks every client on the TeamSpeak server and runs the bot's check for each
 * regular, non-query client in the group configured as the Verify role. It ends the whole pass
 * when the manager or the core database is missing.
 */
package cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.wrapper.Client;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.TeamSpeak.TeamSpeakManager;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakGroupSync extends BukkitRunnable {

    private final Core plugin;

    public TeamSpeakGroupSync(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        TeamSpeakManager teamSpeakManager = Core.getApi().getTeamSpeakManager();
        if (teamSpeakManager == null) return;
        TS3Api bot = Core.getApi().getTeamSpeakManager().getInterface().getBot();
        Bukkit.getConsoleSender().sendMessage(" ");
        for (Client c : bot.getClients()) {
            String uuid = c.getUniqueIdentifier();
            Integer dbId = c.getDatabaseId();
            if (teamSpeakManager == null) {
                return;
            }
            if (plugin.getCoreDatabase() == null) {
                return;
            }
            // Query clients, the bot among them, are skipped, so only real users reach check.
            if (c.isRegularClient() && !c.isServerQueryClient()) {
                if (c.isInServerGroup(teamSpeakManager.getInterface().getRoles().get("Verify"))) {
                    teamSpeakManager.getInterface().check(bot, uuid, dbId);
                }
            }
        }
    }
}
