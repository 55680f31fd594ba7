package cz.telrevel.bcore.Spigot.Modules.Announcer;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Main.PlayerData.BPlayer;
import cz.telrevel.bcore.Spigot.Modules.Placeholders.PlaceholderManager;
import cz.telrevel.bcore.Spigot.Other.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Sends the Announcer.Messages entries in turn, one every Announcer.Interval seconds. Each entry is
 * a list of chat lines. Players who turned server tips off ("notify") get nothing; those with
 * "ping" on also hear Announcer.Sound ("NAME:volume:pitch", optional).
 */
public class AnnounceManager {

    private final Core plugin;
    private Sound sound = null;
    private float volume, pitch;
    private int next = 0;

    public AnnounceManager(Core plugin) {
        this.plugin = plugin;
        String soundSetting = plugin.getCfg().getString("Announcer.Sound");
        if (soundSetting != null && !soundSetting.isEmpty()) {
            String[] soundArgs = soundSetting.split(":");
            sound = Sound.valueOf(soundArgs[0]);
            volume = Float.parseFloat(soundArgs[1]);
            pitch = Float.parseFloat(soundArgs[2]);
        }
        // At least one second, since a period of 0 would run every tick.
        int interval = Math.max(plugin.getCfg().getInt("Announcer.Interval"), 1) * 20;
        plugin.addScheduler(new BukkitRunnable() {
            @Override
            public void run() {
                announce();
            }
        }, interval, interval, false);
    }

    private void announce() {
        List<String> ids = new ArrayList<>(plugin.getCfg().getKeys("Announcer.Messages"));
        if (ids.isEmpty()) return;
        List<String> lines = plugin.getCfg().getStringList("Announcer.Messages." + ids.get(next++ % ids.size()));
        for (Player player : Bukkit.getOnlinePlayers()) {
            // A player not loaded yet counts as having both settings on.
            BPlayer bPlayer = Core.getApi().getPlayerManager().getPlayer(player);
            if (bPlayer != null && !bPlayer.getAnnouncer("notify")) continue;
            for (String line : lines) player.sendMessage(Utils.cc(PlaceholderManager.parseString(player, line)));
            if (sound != null && (bPlayer == null || bPlayer.getAnnouncer("ping"))) player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
}
