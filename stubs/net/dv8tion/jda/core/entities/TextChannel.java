// Stand-in for JDA 3's TextChannel: a guild channel keeping its messages; post() is how a member writes in it.
package net.dv8tion.jda.core.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;
import net.dv8tion.jda.core.requests.RestAction;

public class TextChannel implements MessageChannel {
    private final Guild guild;
    private final long id;
    private final List<Message> messages = new CopyOnWriteArrayList<>();

    public TextChannel(Guild guild, long id) {
        this.guild = guild;
        this.id = id;
    }

    public Guild getGuild() { return guild; }

    public long getIdLong() { return id; }

    public String getAsMention() { return "<#" + id + ">"; }

    /** The bot sends a message. */
    public RestAction<Message> sendMessage(CharSequence text) {
        return new RestAction<>(() -> post(JDA.getSelfUser(), text.toString()));
    }

    /** The user writes a message here; every logged-in bot receives it before this returns. */
    public Message post(User author, String content) {
        Message message = new Message(this, author, content);
        messages.add(message);
        System.out.println("[discord #" + id + "] " + author.getName() + ": " + content);
        JDA.fire(new GuildMessageReceivedEvent(message));
        return message;
    }

    /** The messages still in the channel, oldest first. */
    public List<Message> getMessages() { return new ArrayList<>(messages); }

    void remove(Message message) {
        if (messages.remove(message))
            System.out.println("[discord #" + id + "] deleted " + message.getAuthor().getName() + ": " + message.getContentRaw());
    }
}
