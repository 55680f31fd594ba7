// Stand-in for JDA 3's Member: a user in one guild, with roles and a nickname.
package net.dv8tion.jda.core.entities;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Member {
    private final Guild guild;
    private final User user;
    private final CopyOnWriteArrayList<Role> roles = new CopyOnWriteArrayList<>();
    private volatile String nickname;

    public Member(Guild guild, User user) {
        this.guild = guild;
        this.user = user;
    }

    public Guild getGuild() { return guild; }

    public User getUser() { return user; }

    /**
     * Roles come back in the order they were added, while JDA sorts them by position, highest
     * first.
     */
    public List<Role> getRoles() { return Collections.unmodifiableList(roles); }

    public String getNickname() { return nickname; }

    // The service's side of the guild controller's actions.

    public void addRole(Role role) {
        if (roles.addIfAbsent(role)) System.out.println("[discord] " + user.getName() + " +" + role.getName());
    }

    public void removeRole(Role role) {
        if (roles.remove(role)) System.out.println("[discord] " + user.getName() + " -" + role.getName());
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        System.out.println("[discord] " + user.getName() + " nick " + nickname);
    }
}
