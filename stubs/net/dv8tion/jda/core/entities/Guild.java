// Stand-in for JDA 3's Guild: a Discord server with its roles, members and text channels.
package net.dv8tion.jda.core.entities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dv8tion.jda.core.managers.GuildController;

public class Guild {
    private final Map<Long, Role> roles = new ConcurrentHashMap<>();
    private final Map<Long, Member> members = new ConcurrentHashMap<>();
    private final Map<Long, TextChannel> channels = new ConcurrentHashMap<>();
    private final GuildController controller = new GuildController(this);

    // Setting the guild up, as its owner would.

    public Role addRole(long id, String name) {
        return roles.computeIfAbsent(id, k -> new Role(this, id, name));
    }

    public TextChannel addTextChannel(long id) {
        return channels.computeIfAbsent(id, k -> new TextChannel(this, id));
    }

    /** The user joins the guild. */
    public Member addMember(User user) {
        return members.computeIfAbsent(user.getIdLong(), k -> new Member(this, user));
    }

    // Queries.

    public Role getRoleById(long id) { return roles.get(id); }

    public Role getRoleById(String id) { return getRoleById(Long.parseLong(id)); }

    public TextChannel getTextChannelById(String id) { return channels.get(Long.parseLong(id)); }

    public Member getMember(User user) { return members.get(user.getIdLong()); }

    public Member getMemberById(String id) { return members.get(Long.parseLong(id)); }

    public List<Member> getMembers() { return new ArrayList<>(members.values()); }

    /** Members holding every one of the roles; a null role is refused. */
    public List<Member> getMembersWithRoles(Role... roles) {
        List<Role> wanted = Arrays.asList(roles);
        if (wanted.contains(null))
            throw new IllegalArgumentException("Role may not be null");
        List<Member> found = new ArrayList<>();
        for (Member member : members.values())
            if (member.getRoles().containsAll(wanted))
                found.add(member);
        return found;
    }

    public GuildController getController() { return controller; }
}
