// Stand-in for JDA 3's Role: a role of one guild.
package net.dv8tion.jda.core.entities;

public class Role {
    private final Guild guild;
    private final long id;
    private final String name;

    public Role(Guild guild, long id, String name) {
        this.guild = guild;
        this.id = id;
        this.name = name;
    }

    public Guild getGuild() { return guild; }

    public long getIdLong() { return id; }

    public String getId() { return Long.toString(id); }

    public String getName() { return name; }
}
