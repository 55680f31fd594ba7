/*
 * Receives TeamSpeak events for the bot and acts on two of them. Moving into the configured
 * waiting channel publishes the client's nickname on a Redis channel and sends a private message
 * pointing to the channel description. Moving into the link channel sends a private message
 * listing the .link and .unlink commands. Private text messages go to the registered commands,
 * matched by their first word. Both paths hand the work to async Bukkit tasks.
 */
package cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.ChannelCreateEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelDeletedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelDescriptionEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelMovedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelPasswordChangedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientJoinEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientLeaveEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientMovedEvent;
import com.github.theholywaffle.teamspeak3.api.event.PrivilegeKeyUsedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ServerEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.TS3Listener;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;
import com.github.theholywaffle.teamspeak3.api.wrapper.ClientInfo;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Other.Interfaces.TeamSpeakCommand;

import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakListener implements TS3Listener {

    private final Core plugin;
    /**
     * Channel ids are read once, when the listener is built, so a later config change is not
     * picked up by this instance.
     */
    private final Integer waitingRoom, linkRoom;

    public TeamSpeakListener(Core plugin) {
        this.plugin = plugin;
        this.waitingRoom = plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.WaitingChannel");
        this.linkRoom = plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.LinkChannel");
    }

    public void onClientMoved(ClientMovedEvent e) {
        // The query calls run in an async Bukkit task instead of on the thread that delivered the
        // event.
        new BukkitRunnable() {
            @Override
            public void run() {
                ClientInfo c = Core.getApi().getTeamSpeakManager().getInterface().getBot().getClientInfo(e.getClientId());
                // Each check compares the target channel with a configured id; if both settings
                // hold the same id, both messages are sent, and any other channel gets none.
                if (e.getTargetChannelId() == waitingRoom) {
                    // The payload is ts3=:= followed by the nickname, so a client named Alex is
                    // published as ts3=:=Alex.
                    plugin.getRedisSender().publish("BasicCore-Spigot", "ts3=:=" + c.getNickname());
                    Core.getApi().getTeamSpeakManager().getInterface().getBot().sendPrivateMessage(e.getClientId(), "Ahoj " + Core.getApi().getTeamSpeakManager().getInterface().getBot().getClientInfo(e.getClientId()).getNickname() + ". Dodržuj prosím postup při řešení problému, který najdeš v descriptionu této místnosti.");
                }

                if (e.getTargetChannelId() == linkRoom) {
                    Core.getApi().getTeamSpeakManager().getInterface().getBot().sendPrivateMessage(e.getClientId(), "Ahoj " + Core.getApi().getTeamSpeakManager().getInterface().getBot().getClientInfo(e.getClientId()).getNickname() + ", rád tě vidím. Zde mi můžeš posílat příkazy vypsány níže.\n\nDostupné příkazy:\n - .link - Použij v případě, že chceš propojit svůj účet s minecraftem\n - .unlink - Použij v případě, že chceš oddělit svůj teamspeak od minecraftu");
                }

            }
        }.runTaskAsynchronously(plugin);
    }

    @Override
    public void onTextMessage(TextMessageEvent e) {
        String message = e.getMessage();
        // Splitting on single spaces makes the first token the label, so ".link abc" matches a
        // command labelled .LINK, while a leading space gives an empty first token that matches no
        // non-empty label.
        String[] args = message.split(" ");
        TS3Api bot = Core.getApi().getTeamSpeakManager().getInterface().getBot();
        // Every command whose label matches runs in its own async task and gets the whole event
        // and the api.
        for (TeamSpeakCommand command : Core.getApi().getTeamSpeakManager().getInterface().getCommands()) {
            if (args[0].equalsIgnoreCase(command.getLabel())) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        command.perform(e, bot);
                    }
                }.runTaskAsynchronously(plugin);
            }
        }
    }

    /**
     * This and the callbacks below are empty; they are here only because TS3Listener declares
     * them.
     */
    @Override
    public void onClientJoin(ClientJoinEvent e) {
    }

    @Override
    public void onClientLeave(ClientLeaveEvent e) {
    }

    @Override
    public void onServerEdit(ServerEditedEvent e) {
    }

    @Override
    public void onChannelEdit(ChannelEditedEvent e) {
    }

    @Override
    public void onChannelDescriptionChanged(ChannelDescriptionEditedEvent e) {
    }

    @Override
    public void onChannelCreate(ChannelCreateEvent e) {
    }

    @Override
    public void onChannelDeleted(ChannelDeletedEvent e) {
    }

    @Override
    public void onChannelMoved(ChannelMovedEvent e) {
    }

    @Override
    public void onChannelPasswordChanged(ChannelPasswordChangedEvent e) {
    }

    @Override
    public void onPrivilegeKeyUsed(PrivilegeKeyUsedEvent e) {
    }
}
