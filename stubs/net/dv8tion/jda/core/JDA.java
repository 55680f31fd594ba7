// Stand-in for JDA 3's JDA: a bot's session on an in-memory Discord service, whose guilds are set up statically
// (by a host's "discord ..." lines); what happens in them is printed as "[discord ...]" lines.
package net.dv8tion.jda.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.User;
import net.dv8tion.jda.core.events.Event;

public class JDA {
    private static final Map<Long, Guild> guilds = new ConcurrentHashMap<>();
    private static final List<JDA> sessions = new CopyOnWriteArrayList<>();
    /** The service hosts one bot account; every session logs in as it. */
    private static final User selfUser = new User(1L, "Bot", true);
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    private JDA() { }

    /** An empty token is refused, as Discord refuses an invalid one. */
    public static JDA login(String token) {
        if (token == null || token.trim().isEmpty())
            throw new IllegalArgumentException("The provided token is invalid");
        JDA jda = new JDA();
        sessions.add(jda);
        return jda;
    }

    /** Creates the guild with this id, replacing any earlier one. */
    public static Guild createGuild(long id) {
        Guild guild = new Guild();
        guilds.put(id, guild);
        return guild;
    }

    /** Delivers an event to every logged-in session's listeners, on the caller's thread. */
    public static void fire(Event event) {
        for (JDA session : sessions)
            for (Consumer<Event> listener : session.listeners) {
                try {
                    listener.accept(event);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
    }

    public static User getSelfUser() { return selfUser; }

    /**
     * A host's line, as the guild's owner or a member: "discord guild GID" · "discord role GID RID NAME" ·
     * "discord channel GID CID" · "discord member GID UID NAME [RID...]" · "discord post GID CID UID text".
     */
    public static void line(String line) {
        String[] w = line.split(" ", 6);
        Guild guild = w[1].equals("guild") ? createGuild(Long.parseLong(w[2])) : guilds.get(Long.parseLong(w[2]));
        switch (w[1]) {
            case "role" -> guild.addRole(Long.parseLong(w[3]), w[4]);
            case "channel" -> guild.addTextChannel(Long.parseLong(w[3]));
            case "member" -> {
                Member member = guild.addMember(new User(Long.parseLong(w[3]), w[4], false));
                if (w.length > 5) for (String role : w[5].split(" ")) member.addRole(guild.getRoleById(role));
            }
            case "post" -> guild.getTextChannelById(w[3]).post(guild.getMemberById(w[4]).getUser(), w[5]);
        }
    }

    public Guild getGuildById(String id) { return guilds.get(Long.parseLong(id)); }

    public void addEventListener(Consumer<Event> listener) { listeners.add(listener); }

    public void shutdown() { sessions.remove(this); }
}
