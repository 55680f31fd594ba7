/*
 * Runs SELECT 1 on the core and data databases each time it runs, then closes each result set,
 * which also closes its statement.
 */
package cz.telrevel.bcore.Bungee.Other.SQL;

import cz.telrevel.bcore.Bungee.ProxyCore;

public class DatabaseKeepAlive implements Runnable {
    private final ProxyCore plugin;

    public DatabaseKeepAlive(ProxyCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.getCoreDatabase().close(null, plugin.getCoreDatabase().query("SELECT 1"));
        plugin.getDataDatabase().close(null, plugin.getDataDatabase().query("SELECT 1"));
    }
}
