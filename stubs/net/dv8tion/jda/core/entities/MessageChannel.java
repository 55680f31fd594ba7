// Stand-in for JDA 3's MessageChannel: a channel messages can be sent to.
package net.dv8tion.jda.core.entities;

import net.dv8tion.jda.core.requests.RestAction;

public interface MessageChannel {
    long getIdLong();

    RestAction<Message> sendMessage(CharSequence text);
}
