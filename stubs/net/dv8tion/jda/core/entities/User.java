// Stand-in for JDA 3's User: a Discord account.
package net.dv8tion.jda.core.entities;

public class User {
    private final long id;
    private final String name;
    private final boolean bot;

    public User(long id, String name, boolean bot) {
        this.id = id;
        this.name = name;
        this.bot = bot;
    }

    public long getIdLong() { return id; }

    public String getName() { return name; }

    public boolean isBot() { return bot; }

    public String getAsMention() { return "<@" + id + ">"; }

    /** Name and a four-digit discriminator derived from the id. */
    public String getAsTag() { return name + "#" + String.format("%04d", id % 10000); }
}
