// Stand-in for JDA 3's GuildMessageReceivedEvent: a message was written in a guild text channel.
package net.dv8tion.jda.core.events.message.guild;

import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.events.Event;

public class GuildMessageReceivedEvent extends Event {
    private final Message message;

    public GuildMessageReceivedEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() { return message; }

    public TextChannel getChannel() { return message.getChannel(); }
}
