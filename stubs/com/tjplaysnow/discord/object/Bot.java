// Stand-in for the DiscordBotAPI's Bot: a bot on the in-memory Discord service, passing events to its handlers and commands.
package com.tjplaysnow.discord.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.events.Event;
import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;

public class Bot {
    private final JDA jda;
    private final String prefix;
    private final List<ProgramCommand> commands = new CopyOnWriteArrayList<>();
    private final List<Predicate<Event>> events = new CopyOnWriteArrayList<>();
    private ThreadHandle botThread;
    private String game;

    public Bot(String token, String prefix) {
        this.jda = JDA.login(token);
        this.prefix = prefix;
        jda.addEventListener(this::handle);
    }

    public JDA getBot() { return jda; }

    public void setBotThread(ThreadHandle botThread) { this.botThread = botThread; }

    /** The "Playing ..." status. */
    public void setGame(String game) { this.game = game; }

    public void logout() { jda.shutdown(); }

    public List<ProgramCommand> getCommands() { return commands; }

    public void addCommand(ProgramCommand command) { commands.add(command); }

    /** A handler returning true has dealt with the event, so no later handler or command sees it. */
    public void addEvent(Predicate<Event> event) { events.add(event); }

    public void removeEvent(Predicate<Event> event) { events.remove(event); }

    private void handle(Event event) {
        for (Predicate<Event> handler : events)
            if (handler.test(event))
                return;
        if (!(event instanceof GuildMessageReceivedEvent))
            return;
        Message message = ((GuildMessageReceivedEvent) event).getMessage();
        String content = message.getContentRaw();
        if (message.getAuthor().isBot() || !content.startsWith(prefix))
            return;
        List<String> args = new ArrayList<>(Arrays.asList(content.substring(prefix.length()).trim().split("\\s+")));
        String label = args.remove(0);
        for (ProgramCommand command : commands)
            if (command.getLabel().equalsIgnoreCase(label))
                command.run(message.getAuthor(), message.getChannel(), message.getChannel().getGuild(), label, args);
    }
}
