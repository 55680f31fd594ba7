/*
 * Handles ".unlink" directly on the thread that calls perform. A client in the "Verify" group is
 * taken out of every configured role group and sub-role group it belongs to. Its
 * core.LinkTeamSpeak row is then deleted by unique identifier. Any other client is told it is not
 * linked.
 */
package cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot.Command;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Other.Interfaces.TeamSpeakCommand;

public class TeamSpeakUnLinkCommand implements TeamSpeakCommand {

    private final Core plugin;

    public TeamSpeakUnLinkCommand(Core plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getLabel() {
        return ".unlink";
    }

    @Override
    public void perform(TextMessageEvent e, TS3Api bot) {
        // Membership of "Verify" alone decides whether the client counts as linked; a stored row
        // for a client without the group is not touched.
        if(bot.getClientInfo(e.getInvokerId()).isInServerGroup(Core.getApi().getTeamSpeakManager().getInterface().getRoles().get("Verify"))) {
            // The confirmation is sent before any group is removed.
            bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet byl úspěšně odpojen od serveru!");

            // "Verify" is itself a key of getRoles, so that group is removed in this loop too.
            for (Integer role : Core.getApi().getTeamSpeakManager().getInterface().getRoles().values()) {
                if (bot.getClientInfo(e.getInvokerId()).isInServerGroup(role)) {
                    bot.removeClientFromServerGroup(role, bot.getClientInfo(e.getInvokerId()).getDatabaseId());
                }
            }

            // Each sub-role name maps to a further map whose values are group ids, and each of
            // those ids is checked.
            for (String role : Core.getApi().getTeamSpeakManager().getInterface().getSubRoles().keySet()) {
                for (Integer id : Core.getApi().getTeamSpeakManager().getInterface().getSubRoles().get(role).values()) {
                    if (bot.getClientInfo(e.getInvokerId()).isInServerGroup(id)) {
                        bot.removeClientFromServerGroup(id, bot.getClientInfo(e.getInvokerId()).getDatabaseId());
                    }
                }
            }

            plugin.getCoreDatabase().update("DELETE FROM core.LinkTeamSpeak WHERE uuid = '" + e.getInvokerUniqueId() +"'");
        } else {
            bot.sendPrivateMessage(e.getInvokerId(), "Tvůj účet není propojen. Pro propojeni si přečti místnost #XX");
        }
    }
}
