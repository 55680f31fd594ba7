/*
 * Connects a ServerQuery client to a TeamSpeak server and keeps the role mapping used to copy
 * LuckPerms groups onto TeamSpeak server groups. connect must succeed before registerEvents,
 * addListener, joinChannel, setBotName or selectServerID, because they use the bot field directly.
 * loadRoles fills the role maps from the plugin config. runGroupSync schedules TeamSpeakGroupSync,
 * which calls check for verified clients; check reads the link table, works out which groups to
 * add and remove, and applies them through the api it is given. disconnect cancels the sync before
 * it closes the connection.
 */
package cz.telrevel.bcore.Spigot.Modules.TeamSpeak.Bot;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.TS3Config;
import com.github.theholywaffle.teamspeak3.TS3Query;
import com.github.theholywaffle.teamspeak3.api.event.TS3EventType;
import com.github.theholywaffle.teamspeak3.api.event.TS3Listener;
import com.github.theholywaffle.teamspeak3.api.reconnect.ReconnectStrategy;
import com.github.theholywaffle.teamspeak3.api.wrapper.ServerGroup;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.TeamSpeak.TeamSpeakManager;
import cz.telrevel.bcore.Spigot.Other.Interfaces.TeamSpeakCommand;
import cz.telrevel.bcore.Spigot.Other.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.node.Node;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class TeamSpeakBot {

    private final Core plugin;
    /**
     * Filled by addCommand; the listener reads it through getCommands to dispatch private text
     * messages by label.
     */
    private final ArrayList<TeamSpeakCommand> commands = Lists.newArrayList();
    private final String host, user, password, botname;
    private final Integer queryPort, serverID, defaultChannel;

    /**
     * Maps a role name to a server group id for roles configured with a direct id, in config key
     * order. check compares the name, ignoring case, with LuckPerms group names. The "Verify"
     * entry also picks which clients the group sync checks.
     */
    private final LinkedHashMap<String, Integer> roles = Maps.newLinkedHashMap();
    /**
     * Maps a section name to its own ordered role map; the order matters because check keeps only
     * the first role in a section that the player holds.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, Integer>> subRoles = Maps.newLinkedHashMap();
    /**
     * Server group ids from IgnoreRoles; check consults them only when the player has the skip
     * permission.
     */
    private final ArrayList<Integer> ignoreRoles = Lists.newArrayList();

    /**
     * Null until connect reaches getApi, and null again after disconnect.
     */
    public TS3Api bot;
    public TS3Query query;
    public TS3Config config;
    /**
     * Handle kept so stopGroupSync can cancel the task; null when no sync is scheduled.
     */
    private BukkitRunnable groupSync = null;

    public TeamSpeakBot(Core plugin, String host, Integer queryPort, String user, String password, Integer serverID, Integer defaultChannel, String botname) {
        this.plugin = plugin;
        this.host = host;
        this.queryPort = queryPort;
        this.user = user;
        this.password = password;
        this.serverID = serverID;
        this.defaultChannel = defaultChannel;
        this.botname = botname;
    }

    /**
     * Builds a fresh config and query on every call, then logs in and selects the virtual server.
     * It moves and renames the query client only when its current channel or nickname differs. Any
     * exception is printed and returned as false, leaving query and bot set to whatever step was
     * reached.
     */
    public Boolean connect() {
        try {

            config = new TS3Config();
            config.setHost(host);
            config.setQueryPort(queryPort);
            config.setEnableCommunicationsLogging(true);
            // With exponential backoff the library retries a dropped connection with growing
            // delays.
            config.setReconnectStrategy(ReconnectStrategy.exponentialBackoff());

            query = new TS3Query(config);
            query.connect();

            bot = query.getApi();

            bot.login(user, password);

            // Channels and nicknames belong to a virtual server, so it is selected before whoAmI,
            // moveQuery and setNickname.
            bot.selectVirtualServerById(serverID);
            if (bot.whoAmI().getChannelId() != defaultChannel) {
                bot.moveQuery(defaultChannel);
            }

            if (!bot.whoAmI().getNickname().equalsIgnoreCase(botname)) {
                bot.setNickname(botname);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void disconnect() {
        // Cancelling the timer first keeps further sync runs from starting against a bot that is
        // being logged out.
        stopGroupSync();
        if (bot != null) {
            bot.logout();
            bot = null;
        }
        if (query != null) {
            // exit() throws on a query whose connect() failed; there is nothing to close then.
            try { query.exit(); } catch (Exception ignored) { }
            query = null;
        }
    }

    /**
     * Starts at once and repeats every 12000 ticks, which is ten minutes at the nominal 20 ticks
     * per second. It runs async so the blocking query calls stay off the main server thread. A
     * second call overwrites the handle, so only the newest task can then be cancelled.
     */
    public void runGroupSync() {
        groupSync = new TeamSpeakGroupSync(plugin);
        groupSync.runTaskTimerAsynchronously(plugin, 0, 12000);
    }

    public void stopGroupSync() {
        if (groupSync != null) {
            groupSync.cancel();
            groupSync = null;
        }
    }

    public void joinChannel(Integer defaultChannel) {
        bot.moveQuery(defaultChannel);
    }

    /**
     * The comparison ignores case, so a name that differs only in case is left as it is.
     */
    public void setBotName(String botname) {
        if (!bot.whoAmI().getNickname().equalsIgnoreCase(botname)) {
            bot.setNickname(botname);
        }
    }

    public void selectServerID(Integer serverID) {
        bot.selectVirtualServerById(serverID);
    }

    public void addListener(TS3Listener listener) {
        bot.addTS3Listeners(listener);
    }

    public void addCommand(TeamSpeakCommand command) {
        commands.add(command);
    }

    public void registerEvents() {
        bot.registerEvent(TS3EventType.TEXT_PRIVATE);
        bot.registerEvent(TS3EventType.CHANNEL);
    }

    public TS3Api getBot() {
        return this.bot;
    }

    /**
     * Example: Roles.VIP: 12 gives roles VIP→12, while Roles.Rank with children Gold: 20 and
     * Silver: 21 gives subRoles Rank→{Gold→20, Silver→21}. A direct role with id 0 would be read
     * as a section. Repeated calls replace same-named map entries but append to ignoreRoles again.
     */
    public void loadRoles() {
        for (String role : plugin.getCfg().getKeys("Linkers.TeamSpeak.Settings.Roles")) {
            // A role without a direct id is a section of sub roles
            if (plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.Roles." + role) == 0) {
                LinkedHashMap<String, Integer> list = Maps.newLinkedHashMap();
                for (String r : plugin.getCfg().getKeys("Linkers.TeamSpeak.Settings.Roles." + role)) {
                    list.put(r, plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.Roles." + role + "." + r));
                }
                this.subRoles.put(role, list);
            } else {
                this.roles.put(role, plugin.getCfg().getInt("Linkers.TeamSpeak.Settings.Roles." + role));
            }
        }
        for (String i : plugin.getCfg().getStringList("Linkers.TeamSpeak.Settings.IgnoreRoles")) {
            // Each entry must parse as an integer; a non-numeric entry throws
            // NumberFormatException out of loadRoles after the role maps are already filled.
            this.ignoreRoles.add(Integer.parseInt(i));
        }
    }

    public ArrayList<TeamSpeakCommand> getCommands() {
        return commands;
    }

    /**
     * Returns the live LinkedHashMap, so callers see config order and any change they make to it.
     */
    public HashMap<String, Integer> getRoles() {
        return roles;
    }

    public LinkedHashMap<String, LinkedHashMap<String, Integer>> getSubRoles() {
        return subRoles;
    }

    public ArrayList<Integer> getIgnoreRoles() {
        return ignoreRoles;
    }

    /**
     * Syncs one TeamSpeak client's server groups with the LuckPerms groups of the Minecraft
     * account linked to its unique id. The link row gives a player name, which Bukkit's offline
     * player lookup turns into a UUID before LuckPerms loads the user asynchronously. The group
     * changes happen in that callback after check has returned, so the outer catch does not see
     * their exceptions.
     */
    public void check(TS3Api bot, String uuid, Integer dbId) {
        LuckPerms lp = LuckPermsProvider.get();
        TeamSpeakManager teamSpeakManager = Core.getApi().getTeamSpeakManager();
        // Backslashes and single quotes are doubled so the value stays inside the quoted SQL
        // literal; for example a'b becomes a''b.
        String safeUuid = uuid.replace("\\", "\\\\").replace("'", "''");
        ResultSet rs = plugin.getCoreDatabase().query("SELECT * FROM core.LinkTeamSpeak WHERE uuid = '" + safeUuid + "'");
        try {
            if(rs.next()){
                String name = rs.getString("name");
                lp.getUserManager().loadUser(Bukkit.getOfflinePlayer(name).getUniqueId()).thenApply(user -> {
                    LinkedList<Integer> teamSpeakRoles = Lists.newLinkedList();
                    LinkedList<String> serverGroups = Lists.newLinkedList();
                    boolean block = false;
                    Bukkit.getConsoleSender().sendMessage("§9TeamSpeak §f- §bChecking.. §e" + name);
                    // Only the user's own group nodes from NORMAL data count, not groups reached
                    // through inheritance; each name is kept once.
                    for (Node node : user.getData(DataType.NORMAL).toCollection()) {
                        String key = node.getKey();
                        if (key.startsWith("group.")) {
                            String group = key.replace("group.", "");
                            if (!serverGroups.contains(group)) {
                                serverGroups.add(group);
                            }
                        }
                    }
                    // The skip permission is searched among resolved inherited nodes, so it can
                    // come from a parent group.
                    for (Node node : user.resolveInheritedNodes(QueryOptions.nonContextual())) {
                        String key = node.getKey();
                        if (key.equalsIgnoreCase("bcore.events.teamspeak.sync.skip")) {
                            block = true;
                            break;
                        }
                    }
                    // The client's groups are read once here, and both lists are computed against
                    // this snapshot.
                    for (ServerGroup sg : bot.getServerGroupsByClientId(dbId)) {
                        teamSpeakRoles.add(sg.getId());
                    }
                    ArrayList<Integer> ignore = teamSpeakManager.getInterface().getIgnoreRoles();
                    ArrayList<Integer> toAdd = Lists.newArrayList();
                    ArrayList<Integer> toRemove = Lists.newArrayList();
                    for (String role : teamSpeakManager.getInterface().getRoles().keySet()) {
                        Integer id = teamSpeakManager.getInterface().getRoles().get(role);
                        // The Verify group is never added or removed here, so a linked client
                        // keeps the group that makes the sync check it.
                        if (role.equalsIgnoreCase("Verify")) {
                            continue;
                        }
                        // With the skip permission, an ignored group is taken away if the client
                        // holds it and otherwise left alone, while groups not in IgnoreRoles are
                        // still synced below. Example: ignore holds 15 and the client has 15, so
                        // 15 goes to toRemove whatever LuckPerms says.
                        if (block) {
                            if (teamSpeakRoles.contains(id) && ignore.contains(id)) {
                                toRemove.add(id);
                                continue;
                            } else if (ignore.contains(id)) {
                                continue;
                            }
                        }
                        // Example: for VIP→12 and a LuckPerms group vip, 12 is added if missing;
                        // without that group, 12 is removed if present.
                        if (Utils.containsIgnoreCase(serverGroups, role)) {
                            if (!teamSpeakRoles.contains(id)) {
                                toAdd.add(id);
                            }
                        } else {
                            if (teamSpeakRoles.contains(id)) {
                                toRemove.add(id);
                            }
                        }
                    }
                    // Within a sub role section only the first matching role is kept
                    for (String group : teamSpeakManager.getInterface().getSubRoles().keySet()) {
                        boolean found = false;
                        for (String role : teamSpeakManager.getInterface().getSubRoles().get(group).keySet()) {
                            Integer id = teamSpeakManager.getInterface().getSubRoles().get(group).get(role);
                            if (block) {
                                if (teamSpeakRoles.contains(id) && ignore.contains(id)) {
                                    toRemove.add(id);
                                    continue;
                                } else if (ignore.contains(id)) {
                                    continue;
                                }
                            }
                            // Example: for Rank with Gold→20 then Silver→21, a player in gold and
                            // silver, and a client holding 21, Gold matches, so 20 is added and
                            // found is set. Silver then falls to the removal branch, so 21 is
                            // removed. Ignored roles skipped under the skip permission do not set
                            // found.
                            if (!found) {
                                if (Utils.containsIgnoreCase(serverGroups, role)) {
                                    if (!teamSpeakRoles.contains(id)) {
                                        toAdd.add(id);
                                    }
                                    found = true;
                                } else {
                                    if (teamSpeakRoles.contains(id)) {
                                        toRemove.add(id);
                                    }
                                }
                            } else {
                                if (teamSpeakRoles.contains(id)) {
                                    toRemove.add(id);
                                }
                            }
                        }
                    }
                    // Additions are sent before removals, one query call per group.
                    for (Integer x : toAdd) {
                        bot.addClientToServerGroup(x, dbId);
                    }
                    for (Integer x : toRemove) {
                        bot.removeClientFromServerGroup(x, dbId);
                    }
                    return true;
                });
            } else {
                // An unlinked client with no server groups needs no changes.
                if (bot.getClientByUId(uuid).getServerGroups().length == 0) {
                    return;
                }
                ArrayList<Integer> toRemoveFull = Lists.newArrayList();
                // Every held group that is a configured role, Verify included, or any sub role id
                // is removed; IgnoreRoles and the skip permission play no part here.
                for (ServerGroup sg : bot.getServerGroupsByClientId(dbId)) {
                    if (teamSpeakManager.getInterface().getRoles().containsValue(sg.getId())) {
                        toRemoveFull.add(sg.getId());
                    } else {
                        for (String groupList : teamSpeakManager.getInterface().getSubRoles().keySet()) {
                            for (Integer id : teamSpeakManager.getInterface().getSubRoles().get(groupList).values()) {
                                if (id == sg.getId()) {
                                    toRemoveFull.add(sg.getId());
                                }
                            }
                        }
                    }
                }
                for (Integer group : toRemoveFull) {
                    bot.removeClientFromServerGroup(group, dbId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
