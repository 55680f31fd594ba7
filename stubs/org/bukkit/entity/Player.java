// Stands in for the Bukkit API.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    String getName();

    void chat(String msg);

    boolean performCommand(String command);

    void kickPlayer(String message);

    void sendTitle(String title, String subtitle);

    void sendPluginMessage(Plugin source, String channel, byte[] message);

    Set<PermissionAttachmentInfo> getEffectivePermissions();

    void hidePlayer(Player player);

    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);

    void giveExp(int amount);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    void setFlying(boolean value);

    float getFlySpeed();

    float getWalkSpeed();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    <T> void spawnParticle(Particle particle, Location location, int count, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
}
