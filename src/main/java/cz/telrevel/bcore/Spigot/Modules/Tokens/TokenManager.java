/*
 * Keeps a token balance per player in the core.DataPlayer table and builds the inventory menus of
 * a token shop. Reads go through getTokens, which uses the online player's BPlayer when one exists
 * and otherwise queries the database. The add, remove and set methods read the old balance,
 * schedule an asynchronous SQL update followed by a cache refresh, optionally write an audit row
 * to core.LogToken, and then either message the people involved or publish a notice on the
 * "BasicCore-Spigot" Redis channel. When the shop is enabled, the constructor builds the main
 * shop, one inventory per category and a confirmation screen as templates, and the open methods
 * copy a template into a fresh inventory for each viewer.
 */
package cz.telrevel.bcore.Spigot.Modules.Tokens;

import com.cryptomorin.xseries.XMaterial;
import com.google.common.collect.Lists;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Main.PlayerData.BPlayer;
import cz.telrevel.bcore.Spigot.Modules.Tokens.Listeners.TokenShopConfirmListener;
import cz.telrevel.bcore.Spigot.Modules.Tokens.Listeners.TokenShopListener;
import cz.telrevel.bcore.Spigot.Other.Dataholder.Other.StringUtils;
import cz.telrevel.bcore.Spigot.Other.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The three inventory holders are templates. They are filled once, at construction, and only
 * copied afterwards, so later changes to them appear only in menus opened after the change.
 */
public class TokenManager {

    private final Core plugin;
    /**
     * Maps each key under Categories in the token shop config to its template inventory. A
     * category whose Size reads as 0 is never put here, so openCategory ignores it.
     */
    private final HashMap<String, Inventory> tokenShopCategories = new HashMap<>();

    /**
     * Stays null until setupShop runs and again after removeShop. openShop and isTokenShopCreated
     * both test it for null.
     */
    private Inventory tokenShop = null;
    /**
     * Built by setupShopConfirm. openConfirmShop reads it without a null check, so it needs the
     * shop to be enabled and removeShopConfirm not to have been called.
     */
    private Inventory tokenShopConfirm = null;

    /**
     * The token command is registered whatever the shop setting is. Listeners and menu templates
     * are set up only when Tokens.Settings.Shop.Enabled is true, so with the shop off all three
     * inventory holders stay empty.
     */
    public TokenManager(Core plugin) {
        this.plugin = plugin;

        // Registers "token" with the aliases "tokeny", "tokeni" and "tokens", all handled by one
        // TokenCommandHandler.
        this.plugin.addCommand("token",new TokenCommandHandler(plugin), "tokeny", "tokeni", "tokens");
        if (plugin.getCfg().getBoolean("Tokens.Settings.Shop.Enabled")) {
            this.plugin.addListener(new TokenShopListener(plugin));
            this.plugin.addListener(new TokenShopConfirmListener(plugin));

            this.setupShop();
            this.setupCategories();
            this.setupShopConfirm();
        }

    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSql(String value){
        // A null value comes back as null, not as an empty literal. For example, O'Brien becomes
        // O''Brien and a\b becomes a\\b.
        if(value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the raw ResultSet from the core database, or whatever that query call returns on
     * failure; getTokens treats a null result as "no data". The caller reads the tokens column.
     */
    public ResultSet pullData(String playerName){
        return this.plugin.getCoreDatabase().query("SELECT tokens FROM core.DataPlayer WHERE nick = '"+escapeSql(playerName)+"'");
    }

    /**
     * Delegates by name, so an online player still goes through the lookup in the String overload.
     */
    public Integer getTokens(Player p){
        return this.getTokens(p.getName());
    }

    /**
     * Returns the cached balance of an online player whose BPlayer is loaded. Otherwise it reads
     * the database row for the name. It yields 0 when the query returns null, when no row matches,
     * or when reading the result throws.
     */
    public Integer getTokens(String playerName) {
        // A null result means the name is not online on this server, so only the database can
        // answer.
        Player p = Bukkit.getPlayer(playerName);
        if(p == null) {
            // Offline path: the first matching row's tokens column is returned. The result set is
            // closed only on the no-row path.
            ResultSet rs = this.pullData(playerName);
            if (rs != null) {
                try {
                    if (rs.next()) {
                        return rs.getInt("tokens");
                    }

                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return 0;
        }

        // Even an online player can lack a BPlayer in the player manager. In that case the same
        // database read as the offline path is used.
        BPlayer bp = Core.getApi().getPlayerManager().getPlayer(p);
        if(bp == null){
            ResultSet rs = this.pullData(playerName);
            if (rs != null) {
                try {
                    if (rs.next()) {
                        return rs.getInt("tokens");
                    }

                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        assert bp != null;
        // The cached value is returned without a database hit. Right after an add, remove or set,
        // it can still show the old balance until that call's async task has run updateTokens.
        return bp.getTokens();
    }

    /**
     * Delegates by name, so the same online-or-database lookup applies.
     */
    public String getTokensFormatted(Player player){
        return this.getTokensFormatted(player.getName());
    }

    public String getTokensFormatted(String playerName){
        // The %,d pattern inserts locale grouping separators. For example, 1234567 becomes
        // "1,234,567" in an English locale.
        return String.format("%,d", this.getTokens(playerName));
    }

    /**
     * Convenience overloads fill in announce and log as false and the console sender's name as
     * sender. The sender value decides which "CONSOLE" branch the full method takes.
     */
    public void addTokens(String playerName, Integer number){
        this.addTokens(playerName, number, false,false, Bukkit.getConsoleSender().getName());
    }

    public void addTokens(String playerName, Integer number, Boolean announce){
        this.addTokens(playerName, number, announce,false, Bukkit.getConsoleSender().getName());
    }

    public void addTokens(String playerName, Integer number, Boolean announce, Boolean log){
        this.addTokens(playerName, number, announce, log, Bukkit.getConsoleSender().getName());
    }

    /**
     * The balance is read synchronously before the update is scheduled, so tokens+number is a
     * prediction from the old value. For example, 100 held plus 25 added reports 125 in the log
     * and the AddFor message.
     */
    public void addTokens(final String playerName, final Integer number, Boolean announce, Boolean log, String sender){
        final Player player = Bukkit.getPlayer(playerName);
        // This may run a database query on the calling thread when the player is offline or has no
        // BPlayer.
        final Integer tokens = this.getTokens(playerName);

        (new BukkitRunnable() {
            @Override
            public void run() {
                // The update and the cache refresh run together off the main thread, in that
                // order, so the refresh comes only after the row has changed. The amount is put
                // into the SQL as a quoted literal.
                plugin.getCoreDatabase().update("UPDATE core.DataPlayer SET tokens = tokens + '" + number + "' WHERE nick = '" + escapeSql(playerName) + "'");

                // Uses the player found before scheduling, so only someone online at call time
                // gets a cache refresh.
                if(player != null)
                    Core.getApi().getPlayerManager().getPlayer(player).updateTokens();
            }
        }).runTaskAsynchronously(this.plugin);

        // The six-argument log writes no extra string. The new_number column receives the
        // predicted balance computed above.
        if(log)
            this.log(Core.getApi().getServerManager().getName(), sender, playerName, "ADD", number, tokens+number);


        // With announce on, a player online here is messaged directly, and anyone else is reached
        // through a Redis message of the form "token=:=<name>=:=<text>". Without announce, the
        // message is still published, but its text part is the word "null", from concatenating a
        // null reference.
        if(announce){
            if(player != null){
                if(player.isOnline())
                    player.sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.Add"), number+"")));
            }else{
                this.plugin.getRedisSender().publish("BasicCore-Spigot","token=:="+playerName+"=:="+Utils.parseArgs(this.plugin.getLang().getString("Tokens.Add"), number+""));
            }

            // The sender is matched against "CONSOLE" ignoring case. The short overloads pass the
            // console sender's name here, so their confirmation goes to the console.
            if(sender.equalsIgnoreCase("CONSOLE"))
                Bukkit.getConsoleSender().sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.AddFor"), playerName, number+"", (tokens+number)+"")));
            else {
                // A named sender gets the AddFor confirmation only if that name resolves to a
                // player online on this server.
                if(Bukkit.getPlayer(sender) != null)
                    Bukkit.getPlayer(sender).sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.AddFor"), playerName, number+"", (tokens+number)+"")));
            }
        }else this.plugin.getRedisSender().publish("BasicCore-Spigot","token=:="+playerName+"=:="+null);
    }

    /**
     * Convenience overloads default announce and log to false, sender to the console name, and
     * extra to null.
     */
    public void removeTokens(String playerName, Integer number){
        this.removeTokens(playerName, number, false, false, Bukkit.getConsoleSender().getName());
    }

    public void removeTokens(String playerName, Integer number, Boolean announce){
        this.removeTokens(playerName, number, announce, false, Bukkit.getConsoleSender().getName());
    }

    public void removeTokens(String playerName, Integer number, Boolean announce, Boolean log){
        this.removeTokens(playerName, number, announce, log, Bukkit.getConsoleSender().getName());
    }

    public void removeTokens(String playerName, Integer number, Boolean announce, Boolean log, String sender){
        this.removeTokens(playerName, number, announce, log, sender,null);
    }

    /**
     * Works like addTokens but subtracts. A non-null extra selects the seven-argument log, which
     * also stores extra. For example, 100 held minus 30 is reported as 70.
     */
    public void removeTokens(final String playerName, final Integer number, Boolean announce, Boolean log, String sender, String extra){
        final Player player = Bukkit.getPlayer(playerName);
        final Integer tokens = this.getTokens(playerName);

        (new BukkitRunnable() {
            @Override
            public void run() {
                // Subtracts the quoted amount from the stored value in the same async task, which
                // then refreshes the online player's cache.
                plugin.getCoreDatabase().update("UPDATE core.DataPlayer SET tokens = tokens - '" + number + "' WHERE nick = '" + escapeSql(playerName) + "'");

                if(player != null)
                    Core.getApi().getPlayerManager().getPlayer(player).updateTokens();
            }
        }).runTaskAsynchronously(this.plugin);

        if(log){
            // The argument order differs between the two log overloads: extra goes before target
            // in the seven-argument form.
            if(extra != null)
                this.log(Core.getApi().getServerManager().getName(), sender, extra, playerName, "REMOVE", number, tokens-number);
            else
                this.log(Core.getApi().getServerManager().getName(), sender, playerName, "REMOVE", number, tokens-number);
        }

        // Same delivery rules as addTokens: direct message if the player is online here, otherwise
        // a Redis publish, and the "null" text part when announce is off.
        if(announce){
            if(player != null) {
                if(player.isOnline())
                    player.sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.Remove"), number + "")));

            }else{
                this.plugin.getRedisSender().publish("BasicCore-Spigot","token=:="+playerName+"=:="+Utils.parseArgs(this.plugin.getLang().getString("Tokens.Remove"), number+""));
            }

            // The RemoveFor message gets the player name, the amount and the predicted new
            // balance, in that order.
            if(sender.equalsIgnoreCase("CONSOLE"))
                Bukkit.getConsoleSender().sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.RemoveFor"), playerName, number+"", (tokens-number)+"")));
            else {
                if(Bukkit.getPlayer(sender) != null)
                    Bukkit.getPlayer(sender).sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.RemoveFor"), playerName, number+"", (tokens-number)+"")));
            }
        }else this.plugin.getRedisSender().publish("BasicCore-Spigot","token=:="+playerName+"=:="+null);
    }

    /**
     * Convenience overloads default announce and log to false and the sender to the console name.
     */
    public void setTokens(String playerName, Integer number){
        this.setTokens(playerName, number, false,false, Bukkit.getConsoleSender().getName());
    }

    public void setTokens(String playerName, Integer number, Boolean announce){
        this.setTokens(playerName, number, announce,false, Bukkit.getConsoleSender().getName());
    }

    public void setTokens(String playerName, Integer number, Boolean announce, Boolean log){
        this.setTokens(playerName, number, announce, log, Bukkit.getConsoleSender().getName());
    }

    /**
     * Overwrites the balance rather than adjusting it, so no prior read is needed. The log stores
     * number as both the change and the new balance.
     */
    public void setTokens(final String playerName, final Integer number, Boolean announce, Boolean log, String sender){
        final Player player = Bukkit.getPlayer(playerName);

        (new BukkitRunnable() {
            @Override
            public void run() {
                // The new value replaces the column outright. The cache refresh follows in the
                // same task.
                plugin.getCoreDatabase().update("UPDATE core.DataPlayer SET tokens = '" + number + "' WHERE nick = '" + escapeSql(playerName) + "'");

                if(player != null)
                    Core.getApi().getPlayerManager().getPlayer(player).updateTokens();
            }
        }).runTaskAsynchronously(this.plugin);

        if(log)
            this.log(Core.getApi().getServerManager().getName(), sender, playerName, "SET", number, number);


        // Same delivery rules as addTokens. SetFor is filled with the name and then the number
        // twice.
        if(announce){
            if(player != null) {
                if(player.isOnline())
                    player.sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.Set"), number + "")));
            }else{
                this.plugin.getRedisSender().publish("BasicCore-Spigot","token=:="+playerName+"=:="+Utils.parseArgs(this.plugin.getLang().getString("Tokens.Set"), number+""));
            }

            if(sender.equalsIgnoreCase("CONSOLE"))
                Bukkit.getConsoleSender().sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.SetFor"), playerName, number+"", number+"")));
            else {
                if(Bukkit.getPlayer(sender) != null)
                    Bukkit.getPlayer(sender).sendMessage(Utils.cc(Utils.parseArgs(this.plugin.getLang().getString("Tokens.SetFor"), playerName, number+"", number+"")));
            }
        }else this.plugin.getRedisSender().publish("BasicCore-Spigot","token=:="+playerName+"=:="+null);
    }

    /**
     * Inserts an audit row through the data database, not the core one, on an async task. Every
     * text column is escaped, and both numbers are put in as quoted literals.
     */
    public void log(String server_name, String autor, String target, String method, Integer number, Integer new_number){
        (new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getDataDatabase().update("INSERT INTO core.LogToken (server, autor, target, method, number, new_number) VALUES ('" + escapeSql(server_name) + "','" + escapeSql(autor) + "','" + escapeSql(target) + "','" + escapeSql(method) + "','"+number+"','"+new_number+"')");
            }
        }).runTaskAsynchronously(this.plugin);
    }

    /**
     * Same as the six-argument form, but also fills the string column with extra. Only
     * removeTokens calls it, when extra is non-null.
     */
    public void log(String server_name, String autor, String extra, String target, String method, Integer number, Integer new_number){
        (new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getDataDatabase().update("INSERT INTO core.LogToken (server, autor, string, target, method, number, new_number) VALUES ('" + escapeSql(server_name) + "','" + escapeSql(autor) + "','" + escapeSql(extra) + "','" + escapeSql(target) + "','" + escapeSql(method) + "','"+number+"','"+new_number+"')");
            }
        }).runTaskAsynchronously(this.plugin);
    }

    /**
     * True from setupShop until removeShop, and never true when the shop was disabled at
     * construction.
     */
    public Boolean isTokenShopCreated(){
        return this.tokenShop != null;
    }

    /**
     * Builds a 45-slot template with no title; openConfirmShop copies it into a titled inventory.
     * The top row (0–8) and bottom row (36–44) hold filler, slot 22 the return head, slot 24 the
     * confirm head, and slot 19 is left for the chosen item.
     */
    private void setupShopConfirm(){
        this.tokenShopConfirm = Bukkit.createInventory(null, 45);

        //itemy v invu
        ItemStack empty = new ItemStack(XMaterial.BLACK_STAINED_GLASS_PANE.parseMaterial(),1,(short)15);
        // The display name "§r" is only a colour reset, so the filler pane shows no visible name.
        ItemMeta emptyMeta = empty.getItemMeta();
        emptyMeta.setDisplayName("§r");
        empty.setItemMeta(emptyMeta);

        // A five-row inventory has rows of 9. Indices below 9 are the top row and indices from 36
        // are the bottom row; the middle three rows stay empty.
        for(int x = 0; x < 45; x++){
            if(x < 9)
                this.tokenShopConfirm.setItem(x, empty);
            else if(x >= 36)
                this.tokenShopConfirm.setItem(x, empty);
        }

        // Head items come from Utils.getHead with a fixed encoded texture string; their name and
        // lore come from the language file.
        ItemStack conf = Utils.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWJjMzdjOWIzN2Y0ZGYzNmU0ZTUwNDM1ZmQ0MWVjZDZhN2E3MTFkMTFiOTFhNmU1MDdkMjg1ZThlODViZCJ9fX0=");
        ItemMeta confMeta = conf.getItemMeta();
        confMeta.setDisplayName(Utils.cc(this.plugin.getLang().getString("Tokens.Shop.Items.Confirm.Name")));
        confMeta.setLore(Utils.ccl(this.plugin.getLang().getStringList("Tokens.Shop.Items.Confirm.Lore")));
        conf.setItemMeta(confMeta);

        ItemStack ret = Utils.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2NjNDcwYWUyNjMxZWZkZmFmOTY3YjM2OTQxM2JjMjQ1MWNkN2EzOTQ2NWRhNzgzNmE2YzdhMTRlODc3In19fQ==");
        ItemMeta retMeta = ret.getItemMeta();
        retMeta.setDisplayName(Utils.cc(this.plugin.getLang().getString("Tokens.Shop.Items.Return.Name")));
        retMeta.setLore(Utils.ccl(this.plugin.getLang().getStringList("Tokens.Shop.Items.Return.Lore")));
        ret.setItemMeta(retMeta);

        this.tokenShopConfirm.setItem(22, ret);
        this.tokenShopConfirm.setItem(24, conf);
    }

    /**
     * Size codes map to slot counts: 1 to 27, 2 to 36, 3 to 45 and 4 to 54, with any other value
     * giving 9. Multi-row sizes get filler in the top and bottom rows, and a 9-slot shop is all
     * filler. For example, code 2 fills slots 0–8 and 27–35.
     */
    private void setupShop(){
        this.tokenShop = null;

        ItemStack empty = new ItemStack(XMaterial.BLACK_STAINED_GLASS_PANE.parseMaterial(),1,(short)15);
        ItemMeta emptyMeta = empty.getItemMeta();
        emptyMeta.setDisplayName("§r");
        empty.setItemMeta(emptyMeta);

        // The default branch handles code 0 and also any unlisted value, but the help and item
        // steps below treat only 0 to 4 specially.
        switch(this.plugin.getCfg().getInt("Tokens.Settings.Shop.Size")){
            default:
                this.tokenShop = Bukkit.createInventory(null, 9, this.plugin.getCfg().getString("Tokens.Settings.Shop.Title"));

                for(int x = 0; x < 9; x++)
                    this.tokenShop.setItem(x, empty);
                break;

            case 1:
                this.tokenShop = Bukkit.createInventory(null, 27, this.plugin.getCfg().getString("Tokens.Settings.Shop.Title"));

                for(int x = 0; x < 27; x++){
                    if(x < 9)
                        this.tokenShop.setItem(x, empty);
                    else if(x >= 18)
                        this.tokenShop.setItem(x, empty);
                }
                break;

            case 2:
                this.tokenShop = Bukkit.createInventory(null, 36, this.plugin.getCfg().getString("Tokens.Settings.Shop.Title"));

                for(int x = 0; x < 36; x++){
                    if(x < 9)
                        this.tokenShop.setItem(x, empty);
                    else if(x >= 27)
                        this.tokenShop.setItem(x, empty);
                }
                break;

            case 3:
                this.tokenShop = Bukkit.createInventory(null, 45, this.plugin.getCfg().getString("Tokens.Settings.Shop.Title"));

                for(int x = 0; x < 45; x++){
                    if(x < 9)
                        this.tokenShop.setItem(x, empty);
                    else if(x >= 36)
                        this.tokenShop.setItem(x, empty);
                }
                break;

            case 4:
                this.tokenShop = Bukkit.createInventory(null, 54, this.plugin.getCfg().getString("Tokens.Settings.Shop.Title"));

                for(int x = 0; x < 54; x++){
                    if(x < 9)
                        this.tokenShop.setItem(x, empty);
                    else if(x >= 45)
                        this.tokenShop.setItem(x, empty);
                }
                break;

        }

        if(this.plugin.getTokenShopConfig().getBoolean("Help.Enabled")){
            // The material name must match a Material constant exactly, because Material.valueOf
            // throws IllegalArgumentException otherwise.
            ItemStack book = new ItemStack(Material.valueOf(this.plugin.getTokenShopConfig().getString("Help.Item.Material")), 1);
            ItemMeta bookMeta = book.getItemMeta();
            bookMeta.setDisplayName(Utils.cc(this.plugin.getTokenShopConfig().getString("Help.Item.Name")));
            bookMeta.setLore(Utils.ccl(this.plugin.getTokenShopConfig().getStringList("Help.Item.Lore")));
            book.setItemMeta(bookMeta);

            // The help book goes to slot 4 for code 0. For codes 1 to 4 it goes to slot 4 when
            // PositionOnTop is set, otherwise to the middle of the bottom row, which is size minus
            // 5, for example 27 - 5 = 22. An unlisted code gets no book.
            switch(this.plugin.getCfg().getInt("Tokens.Settings.Shop.Size")){
                case 0:
                    this.tokenShop.setItem(4, book);
                    break;

                case 1:
                    if(this.plugin.getTokenShopConfig().getBoolean("Help.PositionOnTop"))
                        this.tokenShop.setItem(4, book);
                    else this.tokenShop.setItem(22, book);
                    break;

                case 2:
                    if(this.plugin.getTokenShopConfig().getBoolean("Help.PositionOnTop"))
                        this.tokenShop.setItem(4, book);
                    else this.tokenShop.setItem(31, book);
                    break;

                case 3:
                    if(this.plugin.getTokenShopConfig().getBoolean("Help.PositionOnTop"))
                        this.tokenShop.setItem(4, book);
                    else this.tokenShop.setItem(40, book);
                    break;

                case 4:
                    if(this.plugin.getTokenShopConfig().getBoolean("Help.PositionOnTop"))
                        this.tokenShop.setItem(4, book);
                    else this.tokenShop.setItem(49, book);
                    break;
            }
        }

        // With code 0, only filler and the help book are placed. Otherwise each key under Items is
        // parsed as the slot number, so the keys must be numeric.
        if(this.plugin.getCfg().getInt("Tokens.Settings.Shop.Size") != 0){
            for(String s : this.plugin.getTokenShopConfig().getKeys("Items")){
                ItemStack is = new ItemStack(Material.valueOf(this.plugin.getTokenShopConfig().getString("Items."+s+".Material")));
                // A player head with a Base64 entry is replaced by the head from Utils.getHead, so
                // only the name, model data, lore and glow below are kept from the config.
                if(is.getType() == XMaterial.PLAYER_HEAD.parseMaterial()){
                    if(this.plugin.getTokenShopConfig().exists("Items."+s+".Base64"))
                        is = Utils.getHead(this.plugin.getTokenShopConfig().getString("Items."+s+".Base64"));
                }

                ItemMeta im = is.getItemMeta();
                im.setDisplayName(Utils.cc(this.plugin.getTokenShopConfig().getString("Items."+s+".Name")));

                // A CustomModelData of 0 is treated as "not set" and leaves the meta untouched.
                int modelData = this.plugin.getTokenShopConfig().getInt("Items."+s+".CustomModelData");
                if(modelData != 0)
                    im.setCustomModelData(modelData);

                // Status lines from the language file are appended only to items without a
                // Category, so category entries show just their own lore. The lines are joined
                // with newlines, passed through parseArgs once with the price, for example 1500 as
                // "1,500", and then split back into lore lines.
                if(this.plugin.getTokenShopConfig().getBoolean("Items."+s+".Enabled")) {
                    List<String> lore = Lists.newArrayList();
                    lore.addAll(this.plugin.getTokenShopConfig().getStringList("Items." + s + ".Lore"));


                    if(this.plugin.getTokenShopConfig().getString("Items." + s + ".Category") == null)
                        Collections.addAll(lore, Utils.parseArgs(StringUtils.join(this.plugin.getLang().getStringList("Tokens.Shop.ItemStatus.Enabled"), "\n"), String.format("%,d",this.plugin.getTokenShopConfig().getInt("Items."+s+".Price"))).split("\\n"));

                    im.setLore(Utils.ccl(lore));
                }else{
                    List<String> lore = Lists.newArrayList();
                    lore.addAll(this.plugin.getTokenShopConfig().getStringList("Items." + s + ".Lore"));

                    if(this.plugin.getTokenShopConfig().getString("Items." + s + ".Category") == null)
                        Collections.addAll(lore, StringUtils.join(this.plugin.getLang().getStringList("Tokens.Shop.ItemStatus.Disabled"), "\n").split("\\n"));

                    im.setLore(Utils.ccl(lore));
                }

                // Glow comes from a hidden level-1 durability enchantment; HIDE_ENCHANTS keeps it
                // out of the tooltip.
                if(this.plugin.getTokenShopConfig().getBoolean("Items."+s+".Glowing")){
                    im.addEnchant(Enchantment.DURABILITY, 1, true);
                    im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                }

                is.setItemMeta(im);
                this.tokenShop.setItem(Integer.parseInt(s), is);
            }
        }
    }

    /**
     * Builds one template per key under Categories, with the same size codes, filler rows and
     * help-book slots as the main shop. All category settings, including the title, come from the
     * token shop config. Each category also gets an optional return button, and only categories
     * whose size is not 0 are stored.
     */
    private void setupCategories(){
        for(String category : this.plugin.getTokenShopConfig().getKeys("Categories")){
            Inventory categoryInventory;

            // The filler pane is rebuilt for each category, with the same black legacy data value
            // and blank "§r" name as the main shop.
            ItemStack empty = new ItemStack(XMaterial.BLACK_STAINED_GLASS_PANE.parseMaterial(), 1, (short) 15);
            ItemMeta emptyMeta = empty.getItemMeta();
            emptyMeta.setDisplayName("§r");
            empty.setItemMeta(emptyMeta);

            // As in setupShop, the default branch catches 0 and unlisted values, so
            // categoryInventory is always assigned.
            switch (this.plugin.getTokenShopConfig().getInt("Categories." + category + ".Size")) {
                case 1: //27
                    categoryInventory = Bukkit.createInventory(null, 27, this.plugin.getTokenShopConfig().getString("Categories." + category + ".Title"));

                    for (int x = 0; x < 27; x++) {
                        if (x < 9)
                            categoryInventory.setItem(x, empty);
                        else if (x >= 18)
                            categoryInventory.setItem(x, empty);
                    }
                    break;

                case 2: //36
                    categoryInventory = Bukkit.createInventory(null, 36, this.plugin.getTokenShopConfig().getString("Categories." + category + ".Title"));

                    for (int x = 0; x < 36; x++) {
                        if (x < 9)
                            categoryInventory.setItem(x, empty);
                        else if (x >= 27)
                            categoryInventory.setItem(x, empty);
                    }
                    break;

                case 3: //45
                    categoryInventory = Bukkit.createInventory(null, 45, this.plugin.getTokenShopConfig().getString("Categories." + category + ".Title"));

                    for (int x = 0; x < 45; x++) {
                        if (x < 9)
                            categoryInventory.setItem(x, empty);
                        else if (x >= 36)
                            categoryInventory.setItem(x, empty);
                    }
                    break;

                case 4: //54
                    categoryInventory = Bukkit.createInventory(null, 54, this.plugin.getTokenShopConfig().getString("Categories." + category + ".Title"));

                    for (int x = 0; x < 54; x++) {
                        if (x < 9)
                            categoryInventory.setItem(x, empty);
                        else if (x >= 45)
                            categoryInventory.setItem(x, empty);
                    }
                    break;
                default:
                    categoryInventory = Bukkit.createInventory(null, 9, this.plugin.getTokenShopConfig().getString("Categories." + category + ".Title"));

                    for(int x = 0; x < 9; x++)
                        categoryInventory.setItem(x, empty);
                    break;
            }

            if (this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Help.Enabled")) {
                ItemStack book = new ItemStack(Material.valueOf(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Help.Item.Material")), 1);
                ItemMeta bookMeta = book.getItemMeta();
                bookMeta.setDisplayName(Utils.cc(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Help.Item.Name")));
                bookMeta.setLore(Utils.ccl(this.plugin.getTokenShopConfig().getStringList("Categories." + category + ".Help.Item.Lore")));
                book.setItemMeta(bookMeta);

                switch (this.plugin.getTokenShopConfig().getInt("Categories." + category + ".Size")) {
                    case 0:
                        categoryInventory.setItem(4, book);
                        break;

                    case 1:
                        if (this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Help.PositionOnTop"))
                            categoryInventory.setItem(4, book);
                        else categoryInventory.setItem(22, book);
                        break;

                    case 2:
                        if (this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Help.PositionOnTop"))
                            categoryInventory.setItem(4, book);
                        else categoryInventory.setItem(31, book);
                        break;

                    case 3:
                        if (this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Help.PositionOnTop"))
                            categoryInventory.setItem(4, book);
                        else categoryInventory.setItem(40, book);
                        break;

                    case 4:
                        if (this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Help.PositionOnTop"))
                            categoryInventory.setItem(4, book);
                        else categoryInventory.setItem(49, book);
                        break;
                }
            }

            // The return button uses a head from Base64 when that key is present, otherwise the
            // configured material. It goes in the first slot of the bottom row, which is size
            // minus 9: 0, 18, 27, 36 or 45.
            if(this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Return-Button.Enabled")){
                ItemStack backButton;
                if(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Return-Button.Item.Base64") != null)
                    backButton = Utils.getHead(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Return-Button.Item.Base64"));
                else backButton = new ItemStack(Material.valueOf(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Return-Button.Item.Material")), 1);

                ItemMeta backButtonMeta = backButton.getItemMeta();

                backButtonMeta.setDisplayName(Utils.cc(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Return-Button.Item.Name")));
                backButtonMeta.setLore(Utils.ccl(this.plugin.getTokenShopConfig().getStringList("Categories." + category + ".Return-Button.Item.Lore")));
                backButton.setItemMeta(backButtonMeta);

                switch (this.plugin.getTokenShopConfig().getInt("Categories." + category + ".Size")) {
                    case 0:
                        categoryInventory.setItem(0, backButton);
                        break;

                    case 1:
                        categoryInventory.setItem(18, backButton);
                        break;

                    case 2:
                        categoryInventory.setItem(27, backButton);
                        break;

                    case 3:
                        categoryInventory.setItem(36, backButton);
                        break;

                    case 4:
                        categoryInventory.setItem(45, backButton);
                        break;
                }
            }

            // Unlike the main shop, category items always get the enabled or disabled status
            // lines, with no check on a Category key. A category whose size reads as 0 is built
            // but then dropped here.
            if (this.plugin.getTokenShopConfig().getInt("Categories." + category + ".Size") != 0) {
                for (String s : this.plugin.getTokenShopConfig().getKeys("Categories." + category + ".Items")) {
                    ItemStack is = new ItemStack(Material.valueOf(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Items." + s + ".Material")));
                    if (is.getType() == XMaterial.PLAYER_HEAD.parseMaterial()) {
                        if (this.plugin.getTokenShopConfig().exists("Categories." + category + ".Items." + s + ".Base64"))
                            is = Utils.getHead(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Items." + s + ".Base64"));
                    }

                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName(Utils.cc(this.plugin.getTokenShopConfig().getString("Categories." + category + ".Items." + s + ".Name")));

                    // As in the main shop, a CustomModelData of 0 counts as unset.
                    int modelData = this.plugin.getTokenShopConfig().getInt("Categories." + category + ".Items." + s + ".CustomModelData");
                    if(modelData != 0)
                        im.setCustomModelData(modelData);

                    if (this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Items." + s + ".Enabled")) {
                        List<String> lore = Lists.newArrayList();
                        lore.addAll(this.plugin.getTokenShopConfig().getStringList("Categories." + category + ".Items." + s + ".Lore"));


                        Collections.addAll(lore, Utils.parseArgs(StringUtils.join(this.plugin.getLang().getStringList("Tokens.Shop.ItemStatus.Enabled"), "\n"), String.format("%,d", this.plugin.getTokenShopConfig().getInt("Categories." + category + ".Items." + s + ".Price"))).split("\\n"));

                        im.setLore(Utils.ccl(lore));
                    } else {
                        List<String> lore = Lists.newArrayList();
                        lore.addAll(this.plugin.getTokenShopConfig().getStringList("Categories." + category + ".Items." + s + ".Lore"));

                        Collections.addAll(lore, StringUtils.join(this.plugin.getLang().getStringList("Tokens.Shop.ItemStatus.Disabled"), "\n").split("\\n"));

                        im.setLore(Utils.ccl(lore));
                    }

                    if (this.plugin.getTokenShopConfig().getBoolean("Categories." + category + ".Items." + s + ".Glowing")) {
                        im.addEnchant(Enchantment.DURABILITY, 1, true);
                        im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    }

                    is.setItemMeta(im);
                    // The item key is parsed as the slot index within this category's inventory.
                    categoryInventory.setItem(Integer.parseInt(s), is);
                }

                this.tokenShopCategories.put(category, categoryInventory);
            }
        }
    }

    /**
     * Closes the menu of every online player who is viewing the shop, the confirm screen or any
     * configured category, matched by the title of the open view. Titles are read from the config
     * again on each call.
     */
    public void closeShopAll(){
        String tokenInv = Utils.cc(this.plugin.getCfg().getString("Tokens.Settings.Shop.Title"));
        String tokenConfInv = Utils.cc(this.plugin.getCfg().getString("Tokens.Settings.Shop.ConfirmTitle"));

        List<String> categoriesTitles = new ArrayList<>();
        for(String category : plugin.getTokenShopConfig().getKeys("Categories")){
            categoriesTitles.add(Utils.cc(plugin.getTokenShopConfig().getString("Categories." + category + ".Title")));
        }

        for(Player player : Bukkit.getOnlinePlayers()){
            // All titles are colour-translated, as each inventory is created. Shop and confirm
            // titles are compared ignoring case, while category titles must match exactly.
            if(player.getOpenInventory().getTitle().equalsIgnoreCase(tokenInv) || player.getOpenInventory().getTitle().equalsIgnoreCase(tokenConfInv) || categoriesTitles.contains(player.getOpenInventory().getTitle()))
                player.closeInventory();
        }
    }

    /**
     * Closes whatever inventory the player has open, without checking that it is a shop menu.
     */
    public void closeShop(Player player){
        player.closeInventory();
    }

    public void openShop(Player player){
        // Returns without effect when the shop is disabled or removeShop has been called.
        if(this.tokenShop == null)
            return;

        // Each viewer gets a fresh inventory filled from the template, so the template itself is
        // never opened. The title is colour-translated, the form the listeners compare against.
        Inventory shop = Bukkit.createInventory(null, this.tokenShop.getSize(), Utils.cc(this.plugin.getCfg().getString("Tokens.Settings.Shop.Title")));
        shop.setContents(this.tokenShop.getContents());
        player.openInventory(shop);
    }

    /**
     * Unknown names and categories whose size is 0 have no entry in the map, so the call returns
     * without opening anything.
     */
    public void openCategory(Player player, String categoryName){
        Inventory categoryInventory = this.tokenShopCategories.getOrDefault(categoryName, null);
        if(categoryInventory == null)
            return;

        // The title is read from the token shop config again and colour-translated, matching the
        // form closeShopAll compares against.
        Inventory shop = Bukkit.createInventory(null, categoryInventory.getSize(), Utils.cc(this.plugin.getTokenShopConfig().getString("Categories." + categoryName + ".Title")));
        shop.setContents(categoryInventory.getContents());
        player.openInventory(shop);
    }

    /**
     * Copies the confirmation template into a new 45-slot inventory titled with the
     * colour-translated ConfirmTitle. It then places the chosen stack at slot 19, two slots left
     * of the return head at 22 and four left of the confirm head at 24.
     */
    public void openConfirmShop(Player player, Integer slot, ItemStack itemStack){
        Inventory confirmInv = Bukkit.createInventory(null, 45, Utils.cc(this.plugin.getCfg().getString("Tokens.Settings.Shop.ConfirmTitle")));
        confirmInv.setContents(this.tokenShopConfirm.getContents());

        ItemMeta itemMeta = itemStack.getItemMeta();
        itemStack.setItemMeta(itemMeta);

        confirmInv.setItem(19, itemStack);
        player.openInventory(confirmInv);
    }

    /**
     * Only the main shop template is cleared. Category templates and the confirm template stay,
     * and any menus already open are not closed.
     */
    public void removeShop(){
        this.tokenShop = null;
    }

    /**
     * After this call, openConfirmShop must not be used until the template is built again.
     */
    public void removeShopConfirm(){
        this.tokenShopConfirm = null;
    }

}
