/*
 * Creates every Spigot-side manager and handler in its constructor, all from the same Core plugin,
 * and exposes most of them through plain getters. Core managers are always built. Optional ones
 * are built only when their config flag is true, and two of them also need a specific server
 * version ID. The Discord and TeamSpeak managers are always created from their Linkers settings.
 * destroy() drops the references and, for the three modules that have one, calls disable() first.
 */
package cz.telrevel.bcore.Spigot;

import cz.telrevel.bcore.Spigot.API.Managers.ServerManager;
import cz.telrevel.bcore.Spigot.Main.Network.NetworkManager;
import cz.telrevel.bcore.Spigot.Main.PlayerData.PlayerManager;
import cz.telrevel.bcore.Spigot.Modules.Access.AccessManager;
import cz.telrevel.bcore.Spigot.Modules.Afk.AfkManager;
import cz.telrevel.bcore.Spigot.Modules.Alias.AliasManager;
import cz.telrevel.bcore.Spigot.Modules.Announcer.AnnounceManager;
import cz.telrevel.bcore.Spigot.Modules.CustomPayloadFixer.CustomPayloadFixerManager;
import cz.telrevel.bcore.Spigot.Modules.Discord.DiscordManager;
import cz.telrevel.bcore.Spigot.Modules.Enchant.EnchantHandler;
import cz.telrevel.bcore.Spigot.Modules.FurnaceDupeFix.FurnaceDupeFix;
import cz.telrevel.bcore.Spigot.Modules.Invsee.InvseeHandler;
import cz.telrevel.bcore.Spigot.Modules.IpWhitelist.IpWhitelistManager;
import cz.telrevel.bcore.Spigot.Modules.LaunchPads.LaunchPadManager;
import cz.telrevel.bcore.Spigot.Modules.Placeholders.PlaceholderManager;
import cz.telrevel.bcore.Spigot.Modules.Remover.RemoverManager;
import cz.telrevel.bcore.Spigot.Modules.StartupMaintenance.StartupMaintenanceManager;
import cz.telrevel.bcore.Spigot.Modules.TeamSpeak.TeamSpeakManager;
import cz.telrevel.bcore.Spigot.Modules.Tokens.TokenManager;
import cz.telrevel.bcore.Spigot.Modules.Vote.VoteManager;
import cz.telrevel.bcore.Spigot.Other.Utils;

/**
 * Builds and holds every Spigot-side manager. Getters for optional modules return null when the
 * module's config flag is off, and every getter except getEnchantHandler and getInvseeHandler
 * returns null after destroy().
 */
public class CoreAPI {

    /**
     * Non-final so destroy() can clear them; the optional ones stay null when their flag is off.
     */
    private AccessManager accessManager;
    private AfkManager afkManager;
    private PlayerManager playerManager;
    private TokenManager tokenManager;
    private PlaceholderManager placeholderManager;
    private VoteManager voteManager;
    private final EnchantHandler enchantHandler;
    private IpWhitelistManager ipWhitelistManager;
    private FurnaceDupeFix furnaceDupeFix;
    private CustomPayloadFixerManager customPayloadFixerManager;
    private StartupMaintenanceManager startupMaintenanceManager;

    private DiscordManager discordManager;
    private TeamSpeakManager teamSpeakManager;
    private NetworkManager networkManager;
    private ServerManager serverManager;
    private AnnounceManager announceManager;
    private LaunchPadManager launchPadManager;
    private RemoverManager removerManager;
    private InvseeHandler invseeHandler;
    private AliasManager aliasManager;


    /**
     * Core managers are built first and unconditionally, so their getters are non-null until
     * destroy(). ServerManager works out the server name once, during this call.
     */
    public CoreAPI(Core plugin) {
        this.playerManager = new PlayerManager(plugin);
        this.serverManager = new ServerManager(plugin);
        this.enchantHandler = new EnchantHandler(plugin);
        this.removerManager = new RemoverManager(plugin);
        this.placeholderManager = new PlaceholderManager(plugin);
        this.networkManager = new NetworkManager(plugin);

        // AccessManager is the only manager given this CoreAPI, and it gets it while construction
        // is still in progress. Every field assigned after this line is still null at that moment,
        // so its constructor would see null from those getters.
        this.accessManager = new AccessManager(plugin, this);
        this.aliasManager = new AliasManager(plugin);


        // Each optional block reads one flag. When the flag is false the field stays null, and so
        // does its getter.
        if (plugin.getCfg().getBoolean("IPWhitelist.Enabled")) {
            this.ipWhitelistManager = new IpWhitelistManager(plugin);
        }

        // Needs both the flag and Utils.getServerVersionID() equal to 8; otherwise the field stays
        // null. No getter exposes it, so it is held only for the disable() call in destroy().
        if (plugin.getCfg().getBoolean("CustomPayloadFixer.Enabled") && Utils.getServerVersionID() == 8) {
            this.customPayloadFixerManager = new CustomPayloadFixerManager(plugin);
        }

        // Like the two version-gated fixers, this module has no getter and is kept only so
        // destroy() can call disable() on it.
        if (plugin.getCfg().getBoolean("StartupMaintenance.Enabled")) {
            this.startupMaintenanceManager = new StartupMaintenanceManager(plugin);
        }

        // Same pattern as the payload fixer, but the version ID must be exactly 16.
        if (plugin.getCfg().getBoolean("FurnaceDupeFix.Enabled") && Utils.getServerVersionID() == 16) {
            this.furnaceDupeFix = new FurnaceDupeFix(plugin);
        }

        // Gated by Commands.Invsee rather than by a module Enabled key.
        if (plugin.getCfg().getBoolean("Commands.Invsee")) {
            this.invseeHandler = new InvseeHandler(plugin);
        }

        if (plugin.getCfg().getBoolean("Afk.Enabled")) {
            this.afkManager = new AfkManager(plugin);
        }

        if (plugin.getCfg().getBoolean("Announcer.Enabled")) {
            this.announceManager = new AnnounceManager(plugin);
        }

        if (plugin.getCfg().getBoolean("LaunchPads.Enabled")) {
            this.launchPadManager = new LaunchPadManager(plugin);
        }

        if (plugin.getCfg().getBoolean("Tokens.Enabled")) {
            this.tokenManager = new TokenManager(plugin);
        }


        if (plugin.getCfg().getBoolean("Vote.Enabled")) {
            this.voteManager = new VoteManager(plugin);
        }

        // Built with no Enabled check. Appending "" makes each value a non-null String, so a
        // missing key arrives as the text "null".
        this.discordManager = new DiscordManager(plugin,
                plugin.getCfg().getString("Linkers.Discord.Settings.Token") + "",
                plugin.getCfg().getString("Linkers.Discord.Settings.Prefix") + "");

        // Also always built. Only the string settings get the "" append; the port, server ID and
        // default channel come straight from getInt.
        this.teamSpeakManager = new TeamSpeakManager(plugin,
                plugin.getCfg().getString("Linkers.TeamSpeak.Settings.Host") + "",
                plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.QueryPort"),
                plugin.getCfg().getString("Linkers.TeamSpeak.Settings.User") + "",
                plugin.getCfg().getString("Linkers.TeamSpeak.Settings.Password") + "",
                plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.ServerID"),
                plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.DefaultChannel"),
                plugin.getCfg().getString("Linkers.TeamSpeak.Settings.BotName") + "");
    }


    /**
     * Only the three modules below receive a disable() call; the other managers are only
     * dereferenced. enchantHandler is final and stays set, and invseeHandler is not cleared.
     */
    public void destroy() {
        this.accessManager = null;
        this.afkManager = null;
        this.playerManager = null;
        this.tokenManager = null;
        this.placeholderManager = null;
        this.voteManager = null;
        this.discordManager = null;
        this.teamSpeakManager = null;
        this.networkManager = null;
        this.serverManager = null;
        this.announceManager = null;
        this.launchPadManager = null;
        this.removerManager = null;
        this.aliasManager = null;
        this.ipWhitelistManager = null;

        // The null checks are needed because these modules exist only when their flag passed, and
        // for two of them the version check too. disable() runs before the field is cleared.
        if (this.startupMaintenanceManager != null) {
            this.startupMaintenanceManager.disable();
        }
        this.startupMaintenanceManager = null;

        if (this.furnaceDupeFix != null) {
            this.furnaceDupeFix.disable();
        }
        this.furnaceDupeFix = null;

        if (this.customPayloadFixerManager != null) {
            this.customPayloadFixerManager.disable();
        }
        this.customPayloadFixerManager = null;
    }


    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }


    public DiscordManager getDiscordManager() {
        return discordManager;
    }

    public AfkManager getAfkManager() {
        return afkManager;
    }

    public AccessManager getAccessManager() {
        return accessManager;
    }

    public PlaceholderManager getPlaceholderManager() {
        return placeholderManager;
    }

    public VoteManager getVoteManager() {
        return voteManager;
    }

    public TeamSpeakManager getTeamSpeakManager() {
        return teamSpeakManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public ServerManager getServerManager() {
        return serverManager;
    }

    public AnnounceManager getAnnounceManager() {
        return announceManager;
    }

    public LaunchPadManager getLaunchPadManager() {
        return launchPadManager;
    }

    public RemoverManager getRemoverManager() {
        return removerManager;
    }

    public EnchantHandler getEnchantHandler() {
        return enchantHandler;
    }

    public InvseeHandler getInvseeHandler() {
        return invseeHandler;
    }

    public AliasManager getAliasManager() {
        return aliasManager;
    }
}
