package cz.telrevel.bcore.Spigot.Other.Interfaces;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;

/**
 * A bot command answered in TeamSpeak text chat, e.g. ".link".
 */
public interface TeamSpeakCommand {
    String getLabel();
    void perform(TextMessageEvent e, TS3Api bot);
}
