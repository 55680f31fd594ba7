/*
 * Shows staff where a named player connects from and where that address is located. execute checks
 * for exactly one argument, logs the request and sends a loading message, then does the rest on an
 * async proxy task. That task takes the address of the player's live proxy connection, or
 * otherwise the ip of the core.LogAuthme row with the highest id for that nick. It passes the
 * address to getIpInfo and prints either a not-found line or three info lines. Tab completion
 * offers network player names only to senders holding the command permission.
 */
package cz.telrevel.bcore.Bungee.Modules.Lookup;

import cz.telrevel.bcore.Bungee.Other.Interfaces.IICommand;
import cz.telrevel.bcore.Bungee.Other.Language.ELang;
import cz.telrevel.bcore.Bungee.ProxyCore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import static cz.telrevel.bcore.Bungee.Other.Utils.*;

/**
 * Shows where a player connects from: the live connection's IP, or the newest login in core.LogAuthme.
 */
public class LookupCommand extends Command implements IICommand, TabExecutor {
    private final ProxyCore plugin;

    public LookupCommand(ProxyCore plugin) {
        // The command name and its permission node; getUsage reuses the same label.
        super("lookup", "bcorebungee.command.lookup");
        this.plugin = plugin;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public String getUsage() {
        return "/lookup <player>";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Both "/lookup" and "/lookup a b" get the usage message.
        if (args.length != 1) {
            sender.sendMessage(cc(parseArgs(plugin.getLang().get(ELang.GLOBAL_USAGE), getUsage())));
            return;
        }
        // Logged before the async work starts, so the request is recorded even if the lookup
        // fails.
        addLog(sender.getName(), "Looking up player " + args[0]);
        sender.sendMessage(cc(parseArgs(plugin.getLang().get(ELang.LOOKUP_LOADING), args[0])));

        // The database query and getIpInfo run here, off the thread that called execute.
        plugin.getProxy().getScheduler().runAsync(plugin, () -> {
            String ip = null;
            ProxiedPlayer pp = plugin.getProxy().getPlayer(args[0]);
            if (pp != null) {
                // A live connection takes precedence, so the logged address is only read for
                // players not on the proxy.
                ip = pp.getAddress().getAddress().getHostAddress();
            } else {
                PreparedStatement st = null;
                ResultSet rs = null;
                try {
                    // With ORDER BY id DESC LIMIT 1, only the row with the highest id is read.
                    st = plugin.getDataDatabase().getConnection().prepareStatement("SELECT ip FROM core.LogAuthme WHERE nick = ? ORDER BY id DESC LIMIT 1");
                    st.setString(1, args[0]);
                    rs = st.executeQuery();
                    // No row for that nick leaves ip null, which ends in the not-found message.
                    if (rs.next()) {
                        ip = rs.getString("ip");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so the statement and result set are
                    // handed back on every path.
                    plugin.getDataDatabase().close(st, rs);
                }
            }

            // getIpInfo is skipped when no address was found, and a null result from it is treated
            // like a missing address.
            String[] info = ip == null ? null : getIpInfo(ip);
            if (info == null) {
                sender.sendMessage(cc("&c&lSystem &8&l» &7O hraci &e" + args[0] + " &7nebyly nalezeny zadne informace"));
                return;
            }
            // The lines follow the requested fields; ip-api leaves out the message on success.
            sender.sendMessage(cc("&c&lSystem &8&l» &7Informace o hraci &e" + args[0]));
            sender.sendMessage(cc(" &f× &7IP: &e" + info[9]));
            // The indices follow getIpInfo's field order, so changing that order means changing
            // these lines.
            sender.sendMessage(cc(" &f× &7Lokace: &e" + info[4] + ", " + info[3] + ", " + info[2] + " (" + info[1] + ") " + info[5]));
            sender.sendMessage(cc(" &f× &7Mobil: &e" + info[6] + " &7| Proxy: &e" + info[7] + " &7| Hosting: &e" + info[8]));
        });
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1 && checkPerm(sender, getPermission(), false))
            return copyMatches(args[0], new ArrayList<>(plugin.getApi().getNetworkManager().getPlayers()));
        else return new ArrayList<>();
    }
}
