package cz.telrevel.bcore.Spigot.Modules.IpWhitelist;

import cz.telrevel.bcore.Spigot.Core;

import java.net.InetAddress;
import java.util.List;

/**
 * Lets players connect only from the addresses in IPWhitelist.List, e.g. the proxies' addresses,
 * so the server cannot be joined past the proxy.
 */
public class IpWhitelistManager {

    private final List<String> allowed;

    public IpWhitelistManager(Core plugin) {
        this.allowed = plugin.getCfg().getStringList("IPWhitelist.List");
        plugin.addListener(new IpWhitelistListener(plugin, this));
    }

    public boolean allow(InetAddress addr) {
        return allowed.contains(addr.getHostAddress());
    }
}
