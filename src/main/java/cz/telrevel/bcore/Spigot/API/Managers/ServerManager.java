package cz.telrevel.bcore.Spigot.API.Managers;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.Disabler.DisablerHandler;
import cz.telrevel.bcore.Spigot.Modules.Fixer.FixerHandler;

import org.bukkit.Bukkit;

/**
 * Holds the disabler and fixer handlers and this server's name.
 */
public class ServerManager {

    public final DisablerHandler disabler;
    public final FixerHandler fixer;

    public String name;

    public ServerManager(Core plugin) {
        this.disabler = new DisablerHandler(plugin);
        this.fixer = new FixerHandler(plugin);

        // The name is lower-cased. If ServerName is missing, empty or "null", the lower-cased MOTD
        // is used instead, as for the vote table Core creates.
        this.name = plugin.getCfg().getString("ServerName", "").toLowerCase();
        if (this.name.isEmpty() || this.name.equals("null")) {
            this.name = Bukkit.getMotd().toLowerCase();
        }
    }


    public String getName() {
        return this.name;
    }

    /**
     * The value is stored exactly as given, without the lower-casing the constructor applies.
     */
    public void setName(String name) {
        this.name = name;
    }

    public DisablerHandler getDisabler() {
        return disabler;
    }

    public FixerHandler getFixer() {
        return fixer;
    }
}
