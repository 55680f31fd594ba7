// Stand-in for JDA 3's GuildController: nickname and role changes of a guild's members.
package net.dv8tion.jda.core.managers;

import java.util.Collection;
import java.util.Collections;

import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Role;
import net.dv8tion.jda.core.requests.RestAction;

public class GuildController {
    private final Guild guild;

    public GuildController(Guild guild) {
        this.guild = guild;
    }

    public RestAction<Void> setNickname(Member member, String nickname) {
        check(member, Collections.emptyList());
        return new RestAction<>(() -> {
            member.setNickname(nickname);
            return null;
        });
    }

    public RestAction<Void> addSingleRoleToMember(Member member, Role role) {
        check(member, Collections.singletonList(role));
        return new RestAction<>(() -> {
            member.addRole(role);
            return null;
        });
    }

    public RestAction<Void> removeSingleRoleFromMember(Member member, Role role) {
        return removeRolesFromMember(member, Collections.singletonList(role));
    }

    public RestAction<Void> removeRolesFromMember(Member member, Collection<Role> roles) {
        check(member, roles);
        return new RestAction<>(() -> {
            roles.forEach(member::removeRole);
            return null;
        });
    }

    /** As Discord does, refuses a member or role that is missing or belongs to another guild. */
    private void check(Member member, Collection<Role> roles) {
        // Only nulls and the guild are checked here. JDA also refuses the change when the bot
        // lacks the needed permission, or when the member or role is not below the bot's highest
        // role.
        if (member == null || member.getGuild() != guild)
            throw new IllegalArgumentException("Member must be of this guild");
        for (Role role : roles)
            if (role == null || role.getGuild() != guild)
                throw new IllegalArgumentException("Role must be of this guild");
    }
}
