// Stand-in for the RedisBungee plug-in: starts its API (RedisBungeeAPI) and keeps this proxy's players in Redis up to date.
package com.imaginarycode.minecraft.redisbungee;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class RedisBungee extends Plugin implements Listener {
    private static RedisBungeeAPI api;

    public static RedisBungeeAPI getApi() {
        return api;
    }

    @Override
    public void onEnable() {
        api = new RedisBungeeAPI();
        getProxy().getPluginManager().registerListener(this, this);
    }

    @Override
    public void onDisable() {
        api.close();
    }

    @EventHandler
    public void onLogin(PostLoginEvent e) {
        api.update(null);
    }

    @EventHandler
    public void onSwitch(ServerSwitchEvent e) {
        api.update(null);
    }

    @EventHandler
    public void onQuit(PlayerDisconnectEvent e) {
        api.update(e.getPlayer().getUniqueId());
    }
}
