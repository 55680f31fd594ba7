// Stand-in for JDA 3's Message: a message in a text channel.
package net.dv8tion.jda.core.entities;

import net.dv8tion.jda.core.requests.RestAction;

public class Message {
    private final TextChannel channel;
    private final User author;
    private final String content;

    public Message(TextChannel channel, User author, String content) {
        this.channel = channel;
        this.author = author;
        this.content = content;
    }

    public TextChannel getChannel() { return channel; }

    public User getAuthor() { return author; }

    public String getContentRaw() { return content; }

    /** Deleting a message already gone changes nothing. */
    public RestAction<Void> delete() {
        return new RestAction<>(() -> {
            channel.remove(this);
            return null;
        });
    }
}
