/*
 * Handles the ".link" TeamSpeak chat command, which ties the caller's TeamSpeak identity to a
 * server account through a short-lived code stored in core.LinkCodes. The perform method hands all
 * work to an asynchronous Bukkit task. That task looks up the code, checks that it is less than 30
 * seconds old and grants the group mapped to "Verify". It then records the pairing in
 * core.LinkTeamSpeak and deletes the sender's codes. The constructor clears all ts3 codes, so
 * codes that existed before this object was built cannot be redeemed.
 */
package cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot.Command;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Other.Interfaces.TeamSpeakCommand;

import java.sql.ResultSet;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakLinkCommand implements TeamSpeakCommand {

    private final Core plugin;

    public TeamSpeakLinkCommand(Core plugin) {
        this.plugin = plugin;

        // Runs once per construction and removes every pending code whose service is 'ts3'.
        plugin.getCoreDatabase().query("DELETE FROM core.LinkCodes WHERE service = 'ts3'");
    }

    @Override
    public String getLabel() {
        return ".link";
    }

    @Override
    public void perform(TextMessageEvent e, TS3Api bot) {
        // Database queries and TeamSpeak calls run off the main server thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                String message = e.getMessage();
                String[] args = message.split(" ");

                // The length check also catches a trailing space: ".link " contains a space, but
                // split drops the trailing empty string and gives one element.
                if(!message.contains(" ") || args.length < 2) {
                    bot.sendPrivateMessage(e.getInvokerId(), "Musíš zadat kód vygenerován na serveru příkazem [B]/tslink link[/B]");
                } else {
                    // Escape the user-supplied code before putting it into the SQL literal
                    String code = args[1].replace("\\", "\\\\").replace("'", "''");
                    // Only the second word is used as the code, and extra words are ignored; if
                    // several rows match, only the first is read.
                    ResultSet rs = plugin.getCoreDatabase().query("SELECT * FROM core.LinkCodes WHERE code = '" + code + "'");
                    // Any exception from the lookup or the TeamSpeak calls is printed, and the
                    // client gets no reply.
                    try {
                        if (rs.next()) {
                            Date date = new Date(System.currentTimeMillis());
                            // A code stored at time T is accepted only while the current time is
                            // before T plus 30 seconds.
                            Date dateTo = DateUtils.addSeconds(rs.getTimestamp("time"), 30);

                            if(date.before(dateTo)) {
                                // A client already in the "Verify" group only gets a notice, and
                                // the code row is left in place.
                                if(bot.getClientInfo(e.getInvokerId()).isInServerGroup(Core.getApi().getTeamSpeakManager().getInterface().getRoles().get("Verify"))) {
                                    bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet je již pripojen! Pro odpojení použij [B].unlink[/B]");
                                } else {
                                    bot.addClientToServerGroup(Core.getApi().getTeamSpeakManager().getInterface().getRoles().get("Verify"),
                                            bot.getClientInfo(e.getInvokerId()).getDatabaseId());
                                    bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet byl úspěšně připojen k serveru!");
                                    // The values follow the table's column order: the sender from
                                    // the code row, the client's database id, then its unique
                                    // identifier.
                                    plugin.getCoreDatabase().update("INSERT INTO core.LinkTeamSpeak VALUES('" +
                                            rs.getString("sender") + "'," +
                                            bot.getClientInfo(e.getInvokerId()).getDatabaseId() + ",'" +
                                            e.getInvokerUniqueId() + "')");
                                    // Deletes every code of that sender, not just the one
                                    // redeemed.
                                    plugin.getCoreDatabase().update("DELETE FROM core.LinkCodes WHERE sender ='" + rs.getString("sender") + "'");

                                    // Runs only after the group is added and both rows are
                                    // written, with the database id looked up again by unique
                                    // identifier.
                                    Core.getApi().getTeamSpeakManager().getInterface().check(bot, e.getInvokerUniqueId(), bot.getDatabaseClientByUId(e.getInvokerUniqueId()).getDatabaseId());
                                }
                            } else {
                                bot.sendPrivateMessage(e.getInvokerId(), "Tento kód již bohužel vypršel! Vygeneruj prosím nový.");
                            }
                        } else {
                            bot.sendPrivateMessage(e.getInvokerId(), "Je mi líto, tento kód jsem nenašel. Vygeneruj prosím nový.");
                        }
                        rs.close();
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }.runTaskAsynchronously(plugin);
    }
}
