// Stand-in for the DiscordBotAPI's ProgramCommand: a bot command, run for messages "<prefix><label> args...".
package com.tjplaysnow.discord.object;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.MessageChannel;
import net.dv8tion.jda.core.entities.User;

public abstract class ProgramCommand {

    public abstract String getLabel();

    protected abstract boolean run(User user, MessageChannel channel, Guild guild, String label, List<String> args);

    /** For queue(): deletes the sent message after ten seconds. */
    protected Consumer<Message> delete() {
        return message -> CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS).execute(() -> message.delete().complete());
    }
}
