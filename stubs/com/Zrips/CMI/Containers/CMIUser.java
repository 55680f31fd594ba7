// Stand-in for CMI's CMIUser: a player's CMI data (level, toggles, glow colour), kept per UUID.
package com.Zrips.CMI.Containers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;

public class CMIUser {
    private static final Map<UUID, CMIUser> users = new ConcurrentHashMap<>();
    private int level;
    private boolean noPay, teleport, shiftEdit;
    private ChatColor glow;

    public static CMIUser getUser(OfflinePlayer player) {
        return users.computeIfAbsent(player.getUniqueId(), uuid -> new CMIUser());
    }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public boolean isNoPayToggled() { return noPay; }

    public void setNoPayToggled(boolean toggled) { noPay = toggled; }

    public boolean isTeleportToggled() { return teleport; }

    public void setTeleportToggled(boolean toggled) { teleport = toggled; }

    public boolean isShiftEditEnabled() { return shiftEdit; }

    public void setShiftEditEnabled(boolean enabled) { shiftEdit = enabled; }

    public ChatColor getGlow() { return glow; }

    public void setGlow(ChatColor glow) { this.glow = glow; }
}
