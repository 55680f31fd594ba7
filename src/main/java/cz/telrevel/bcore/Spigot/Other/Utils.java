package cz.telrevel.bcore.Spigot.Other;

import com.cryptomorin.xseries.XMaterial;
import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import cz.telrevel.bcore.Spigot.Core;
import cz.telrevel.bcore.Spigot.Modules.Soulbound.CustomEnchant;
import cz.telrevel.bcore.Spigot.Other.TheAPI.Ref;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class Utils {

    public static final Constructor<?> constructor = Ref.constructor(PluginCommand.class, String.class, Plugin.class);
    public static final Field commandMapField = Ref.field(Bukkit.getPluginManager().getClass(), "commandMap");
    public static final CommandMap commandMap = (CommandMap) Ref.get(Bukkit.getPluginManager(), commandMapField);
    public static final Map<String, Command> knownCommands = (Map<String, Command>) Ref.get(Ref.get(Bukkit.getPluginManager(), commandMapField), "knownCommands");
    private static Core plugin;


    public Utils(Core plugin) {
        this.plugin = plugin;
    }

    public static String stripBrackets(String string) {
        return string.replace("[", "").replace("]", "");
    }

    public static String stripColors(String string) {
        for (int i = 0; i <= 9; i++) {
            string = string.replace("&" + i, "");
            string = string.replace("§" + i, "");
        }
        for (String ch : Arrays.asList("a", "b", "c", "d", "e", "f", "i", "k", "l", "m", "n", "o", "r", "x")) {
            string = string.replace("&" + ch, "");
            string = string.replace("§" + ch, "");
        }
        return string;
    }

    public static String translateTimePrimitive(long milis) {
        if (milis == 0) {
            return "?";
        }
        long time = milis / 1000;
        String s = "";
        long amount;

        amount = time / 86400;
        time %= 86400;
        if (amount >= 1) {
            s = amount + "d ";
        }
        amount = time / 3600;
        time %= 3600;
        if (amount >= 1) {
            s += amount + "h ";
        }
        amount = time / 60;
        time %= 60;
        if (amount >= 1) {
            s += amount + "m ";
        }
        s += time + "s";

        return s;
    }

    public static String stripColorsSimple(String string) {
        for (int i = 0; i <= 9; i++) {
            string = string.replace("&" + i, "");
        }
        for (String ch : Arrays.asList("a", "b", "c", "d", "e", "f", "i", "k", "l", "m", "n", "o", "r", "x")) {
            string = string.replace("&" + ch, "");
        }
        return string;
    }

    public static Boolean isVanished(Player player) {
        for (MetadataValue meta : player.getMetadata("vanished")) {
            if (meta.asBoolean()) {
                return true;
            }
        }

        return false;
    }

    public static ChatColor getColor(Player p) {

        if (p.hasPermission("bcore.events.chat.color.7")) {
            return ChatColor.GRAY;
        } else if (p.hasPermission("bcore.events.chat.color.f")) {
            return ChatColor.WHITE;
        } else if (p.hasPermission("bcore.events.chat.color.e")) {
            return ChatColor.YELLOW;
        } else if (p.hasPermission("bcore.events.chat.color.d")) {
            return ChatColor.LIGHT_PURPLE;
        } else if (p.hasPermission("bcore.events.chat.color.c")) {
            return ChatColor.RED;
        } else if (p.hasPermission("bcore.events.chat.color.b")) {
            return ChatColor.AQUA;
        } else if (p.hasPermission("bcore.events.chat.color.a")) {
            return ChatColor.GREEN;
        } else if (p.hasPermission("bcore.events.chat.color.9")) {
            return ChatColor.BLUE;
        } else if (p.hasPermission("bcore.events.chat.color.8")) {
            return ChatColor.DARK_GRAY;
        } else if (p.hasPermission("bcore.events.chat.color.6")) {
            return ChatColor.GOLD;
        } else if (p.hasPermission("bcore.events.chat.color.5")) {
            return ChatColor.DARK_PURPLE;
        } else if (p.hasPermission("bcore.events.chat.color.4")) {
            return ChatColor.DARK_RED;
        } else if (p.hasPermission("bcore.events.chat.color.3")) {
            return ChatColor.DARK_AQUA;
        } else if (p.hasPermission("bcore.events.chat.color.2")) {
            return ChatColor.DARK_GREEN;
        } else if (p.hasPermission("bcore.events.chat.color.1")) {
            return ChatColor.DARK_BLUE;
        } else if (p.hasPermission("bcore.events.chat.color.0")) {
            return ChatColor.BLACK;
        }

        return ChatColor.GRAY;
    }

    public static ChatColor getColor(final String string) {
        char colour = '\u0000';
        final char[] charArray;
        char c;
        final int length = (charArray = string.toCharArray()).length;
        for (int i = 0; i < length; ++i) {
            final char at = charArray[i];
            if ((at == '§' || at == '&') && i + 1 < length && ChatColor.getByChar(c = charArray[i + 1]) != null) {
                colour = c;
            }
        }
        return (colour == '\u0000') ? ChatColor.RESET : ChatColor.getByChar(colour);
    }

    public static String getColorArgs(final String string) {
        final StringBuilder args = new StringBuilder();
        boolean read = false;
        int failed = 0;
        char[] charArray;
        for (int length = (charArray = string.toCharArray()).length, i = 0; i < length; ++i) {
            final char ch = charArray[i];
            if (failed >= 3) {
                break;
            }
            if (read) {
                args.append("&").append(ch);
                read = false;
            }
            if (ch == '&' || ch == '§') {
                read = true;
            } else {
                ++failed;
            }
        }
        return args.toString();
    }

    public static Boolean containsColorArgs(String word) {
        if (word.length() <= 2) {
            return false;
        }
        for (int i = 0; i <= 9; i++) {
            if (word.contains("&" + i)) {
                return true;
            }
        }
        for (String ch : Arrays.asList("a", "b", "c", "d", "e", "f", "i", "k", "l", "m", "n", "o", "r")) {
            if (word.toLowerCase().contains("&" + ch)) {
                return true;
            }
        }
        return false;
    }

    public static String cc(String string) {
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    public static String controlColorSpaces(String string) {
        for (int i = 0; i <= 9; i++) {
            string = string.replace("&" + i + " ", "&" + i);
            string = string.replace("§" + i + " ", "§" + i);
        }
        for (String ch : Arrays.asList("a", "b", "c", "d", "e", "f", "i", "k", "l", "m", "n", "o", "r")) {
            string = string.replace("&" + ch + " ", "&" + ch);
            string = string.replace("§" + ch + " ", "§" + ch);
        }
        return string;
    }

    public static List<String> ccl(List<String> strings) {
        List<String> list = Lists.newArrayList();

        for (String s : strings) {
            list.add(cc(s));
        }

        return list;
    }

    public static String setTimeToString(long ms, Boolean format, Boolean seconds) {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        String s = "";

        if (seconds) {
            SimpleDateFormat sf = new SimpleDateFormat("s");
            sf.setTimeZone(tz);
            s = sf.format(new Date(ms));
            if (Integer.parseInt(s) == 0) {
                s = "";
            } else if (format) {
                if (Integer.parseInt(s) == 1) {
                    s += " sekundu";
                } else if (Integer.parseInt(s) <= 4 && Integer.parseInt(s) >= 2) {
                    s += " sekundy";
                } else {
                    s += " sekund";
                }
            } else {
                s += "s";
            }
        }

        SimpleDateFormat mf = new SimpleDateFormat("m");
        mf.setTimeZone(tz);
        String m = mf.format(new Date(ms));
        if (Integer.parseInt(m) == 0) {
            m = "";
        } else {
            if (format) {
                if (Integer.parseInt(m) == 1) {
                    m += " minutu";
                } else if (Integer.parseInt(m) <= 4 && Integer.parseInt(m) >= 2) {
                    m += " minuty";
                } else {
                    m += " minut";
                }
            } else {
                m += "m";
            }
            m += " ";
        }

        SimpleDateFormat hf = new SimpleDateFormat("H");
        hf.setTimeZone(tz);
        String h = hf.format(new Date(ms));
        if (Integer.parseInt(h) == 0) {
            h = "";
        } else {
            if (format) {
                if (Integer.parseInt(h) == 1) {
                    h += " hodinu";
                } else if (Integer.parseInt(h) <= 4 && Integer.parseInt(h) >= 2) {
                    h += " hodiny";
                } else {
                    h += " hodin";
                }
            } else {
                h += "h";
            }
            h += " ";
        }

        int dc = Integer.parseInt(new DecimalFormat("#").format(Math.floor(ms / (1000L * 60 * 60 * 24))));

        String d;
        if (dc == 0) {
            d = "";
        } else {
            if (format) {
                if (dc == 1) {
                    d = dc + " den";
                } else if (dc <= 4 && dc >= 2) {
                    d = dc + " dny";
                } else {
                    d = dc + " dnu";
                }
            } else {
                d = dc + "d";
            }
            d += " ";
        }

        return d + h + m + s;
    }

    public static String setTimeToString(long ms, Boolean format) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sf = new SimpleDateFormat("s");
        sf.setTimeZone(tz);
        String s = sf.format(new Date(ms));
        if (Integer.parseInt(s) == 0) {
            s = "";
        } else if (format) {
            if (Integer.parseInt(s) == 1) {
                s += " sekundu";
            } else if (Integer.parseInt(s) <= 4 && Integer.parseInt(s) >= 2) {
                s += " sekundy";
            } else {
                s += " sekund";
            }
        } else {
            s += "s";
        }

        SimpleDateFormat mf = new SimpleDateFormat("m");
        mf.setTimeZone(tz);
        String m = mf.format(new Date(ms));
        if (Integer.parseInt(m) == 0) {
            m = "";
        } else {
            if (format) {
                if (Integer.parseInt(m) == 1) {
                    m += " minutu";
                } else if (Integer.parseInt(m) <= 4 && Integer.parseInt(m) >= 2) {
                    m += " minuty";
                } else {
                    m += " minut";
                }
            } else {
                m += "m";
            }
            m += " ";
        }

        SimpleDateFormat hf = new SimpleDateFormat("H");
        hf.setTimeZone(tz);
        String h = hf.format(new Date(ms));
        if (Integer.parseInt(h) == 0) {
            h = "";
        } else {
            if (format) {
                if (Integer.parseInt(h) == 1) {
                    h += " hodinu";
                } else if (Integer.parseInt(h) <= 4 && Integer.parseInt(h) >= 2) {
                    h += " hodiny";
                } else {
                    h += " hodin";
                }
            } else {
                h += "h";
            }
            h += " ";
        }

        int dc = Integer.parseInt(new DecimalFormat("#").format(Math.floor(ms / (1000L * 60 * 60 * 24))));

        String d;
        if (dc == 0) {
            d = "";
        } else {
            if (format) {
                if (dc == 1) {
                    d = dc + " den";
                } else if (dc <= 4 && dc >= 2) {
                    d = dc + " dny";
                } else {
                    d = dc + " dnu";
                }
            } else {
                d = dc + "d";
            }
            d += " ";
        }

        return d + h + m + s;
    }

    public static String getServerVersion() {
        String version = null;

        try {
            version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
        } catch (final Exception e) {
            try {
                version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[1];
            } catch (Exception e1) {
            }
        }

        return version;
    }

    public static Integer getServerVersionID() {
        return Integer.parseInt(getServerVersion().split("_")[1]);
    }

    public static Integer getServerVersionIdAndSubId() {
        return Integer.parseInt(getServerVersion().split("_")[1] + (getServerVersion().split("_").length >= 3 ? getServerVersion().split("_")[2].replace("R", "") : "0"));
    }

    public static void cleanUpOldFiles(String folderPath, int expirationInDays) {

        File targetDir = new File(folderPath);
        File[] files = targetDir.listFiles();
        if (files == null) {
            return;
        }
        int i = 0;

        for (File file : files) {
            long time = TimeUnit.DAYS.toSeconds(expirationInDays);
            if (file.lastModified() / 1000 + time < System.currentTimeMillis() / 1000) {
                i++;
                file.delete();
            }
        }
    }

    public static Boolean checkPerm(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }

        sender.sendMessage(cc(plugin.getLang().getString("Global.Permissions")));
        return false;
    }

    public static Boolean checkPerm(Player sender, String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }

        sender.sendMessage(cc(plugin.getLang().getString("Global.Permissions")));
        return false;
    }

    public static String getServerTPS(TPSType type) {
        try {
            // The server's averages over the last 1, 5 and 15 minutes, in TPSType's order.
            double tps = ((double[]) Ref.get(Ref.get(Bukkit.getServer(), "console"), "recentTps"))[type.ordinal()];

            return String.format("%2.02f", tps);
        } catch (Exception e) {
            return "20.0";
        }
    }

    public static double getProcessCpuLoad() {

        try {

            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = ObjectName.getInstance("java.lang:type=OperatingSystem");
            AttributeList list = mbs.getAttributes(name, new String[]{"ProcessCpuLoad"});

            if (list.isEmpty()) return Double.NaN;

            Attribute att = (Attribute) list.get(0);
            Double value = (Double) att.getValue();

            if (value == -1.0) return 0;
            // returns a percentage value with 1 decimal point precision
            return ((int) (value * 1000) / 10.0);

        } catch (Exception e) {
            return 0;
        }

    }

    public static ItemStack getHead(String value) {
        if ((getServerVersion().contains("v1_8") || getServerVersion().contains("v1_12"))) {
            return getCustomTextureHead(value);
        } else {
            final ItemStack skull = new ItemStack(XMaterial.PLAYER_HEAD.parseMaterial());
            final UUID hashAsId = new UUID(value.hashCode(), value.hashCode());
            return Bukkit.getUnsafe().modifyItemStack(skull,
                    "{SkullOwner:{Id:\"" + hashAsId + "\",Properties:{textures:[{Value:\"" + value + "\"}]}}}"
            );
        }
    }

    public static ItemStack getCustomTextureHead(String value) {
        ItemStack head = new ItemStack(XMaterial.PLAYER_HEAD.parseMaterial(), 1, (short) 3);
        return getCustomTextureHead(head, value);
    }

    public static ItemStack getCustomTextureHead(ItemStack head, String value) {
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "");
        profile.getProperties().put("textures", new Property("textures", value));

        try {
            Field profileField = meta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            profileField.set(meta, profile);
        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
            e.printStackTrace();
        }

        head.setItemMeta(meta);
        return head;
    }

    public static ItemStack getPlayerHead(Player player) {
        return getPlayerHead(player.getName());
    }

    public static ItemStack getPlayerHead(String player) {
        ItemStack head = new ItemStack(XMaterial.PLAYER_HEAD.parseMaterial(), 1, (short) 3);
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        headMeta.setOwner(player);
        head.setItemMeta(headMeta);
        return head;
    }

    public static ItemStack getItemStack(XMaterial material, int amount, int subid, String name, Object lore, boolean glow) {
        ItemStack is = new ItemStack(material.parseMaterial(), amount, (short) subid);

        ItemMeta im = is.getItemMeta();

        if (name != null) {
            im.setDisplayName(name);
        }

        im.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_DESTROYS, ItemFlag.HIDE_UNBREAKABLE);

        if (lore != null) {
            if (lore instanceof String) {
                im.setLore(setLore(new String[]{(String) lore}));
            }

            if (lore instanceof String[]) {
                im.setLore(setLore((String[]) lore));
            }

            if (lore instanceof List) {
                im.setLore((List<String>) lore);
            }
        }

        is.setItemMeta(im);

        if (glow) {
            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            is.setItemMeta(im);
            is.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        }

        return is;
    }

    public static List<String> setLore(String[] lore) {
        List<String> listLore = new ArrayList<>();

        for (String l : lore) {
            listLore.add(l.replace("&", "§"));
        }

        return listLore;
    }

    public enum TPSType {
        ONE_MINUTE, FIVE_MINUTES, FIFTEEN_MINUTES;
    }

    public static String parseArgs(String string, String... args) {

        int i = 0;
        for (String arg : args) {
            string = string.replace("{" + i + "}", arg);
            i++;
        }

        return string;
    }

    public static List<String> parseArgs(List<String> stringList, String... args) {

        List<String> parsed = Lists.newArrayList();

        for (String string : stringList) {

            int i = 0;
            for (String arg : args) {
                string = string.replace("{" + i + "}", arg);
                i++;
            }

            parsed.add(string);
        }

        return parsed;
    }

    public static String hideUrls(final String source) {
        final Pattern pattern = Pattern.compile("((http(s)?(://))+(www\\.)?([\\w\\-./])*(\\.[a-zA-Z]{2,3}/?))[^\\s\\\\b\\n|]*[^.,;:?!@^$ -]");
        final Matcher matcher = pattern.matcher(source);
        final StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, "");
            buffer.append("<");
            for (int index = matcher.start(); index < matcher.end(); ++index) {
                buffer.append(source.charAt(index));
            }
            buffer.append(">");
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    public static String hideTags(String source) {
        return source.replace("@", "#");
    }

    public static String getAlphaNumericString(int n) {

        String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                + "0123456789"
                + "abcdefghijklmnopqrstuvwxyz";

        StringBuilder sb = new StringBuilder(n);

        for (int i = 0; i < n; i++) {

            int index
                    = (int) (AlphaNumericString.length()
                    * Math.random());

            sb.append(AlphaNumericString
                    .charAt(index));
        }

        return sb.toString();
    }

    public static Boolean containsIgnoreCase(final String text, final String string) {
        if (text == null || string == null) {
            return false;
        }
        final int length = string.length();
        if (length == 0) {
            return true;
        }
        for (int i = text.length() - length; i >= 0; --i) {
            if (text.regionMatches(true, i, string, 0, length)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean containsIgnoreCase(Collection<String> list, String string) {

        for (String current : list) {
            if (current.equalsIgnoreCase(string)) {
                return true;
            }
        }

        return false;
    }

    public static void printMotd(Boolean reload) {
        if (!reload) {
            Bukkit.getConsoleSender().sendMessage(" _     _____");
            Bukkit.getConsoleSender().sendMessage("| |   /  __ \\");
            Bukkit.getConsoleSender().sendMessage("| |__ | /  \\/ ___  _ __ ___");
            Bukkit.getConsoleSender().sendMessage("| '_ \\| |    / _ \\| '__/ _ \\");
            Bukkit.getConsoleSender().sendMessage("| |_) | \\__/\\ (_) | | |  __/");
            Bukkit.getConsoleSender().sendMessage("|_.__/ \\____/\\___/|_|  \\___|");
            Bukkit.getConsoleSender().sendMessage("                ");
            Bukkit.getConsoleSender().sendMessage("§2Loading..");
        } else {
            Bukkit.getConsoleSender().sendMessage(" _     _____");
            Bukkit.getConsoleSender().sendMessage("| |   /  __ \\");
            Bukkit.getConsoleSender().sendMessage("| |__ | /  \\/ ___  _ __ ___");
            Bukkit.getConsoleSender().sendMessage("| '_ \\| |    / _ \\| '__/ _ \\");
            Bukkit.getConsoleSender().sendMessage("| |_) | \\__/\\ (_) | | |  __/");
            Bukkit.getConsoleSender().sendMessage("|_.__/ \\____/\\___/|_|  \\___|");
            Bukkit.getConsoleSender().sendMessage("                ");
            Bukkit.getConsoleSender().sendMessage("§2Re-Loading..");

        }


    }

    public static ArrayList<String> copyMatches(String word, List<String> withMatch) {

        ArrayList<String> matches = new ArrayList<>();

        for (String string : withMatch) {

            if (string.length() < word.length()) {
                continue;
            }

            if (string.regionMatches(true, 0, word, 0, word.length())) {
                matches.add(string);
            }

        }

        return matches;
    }

    public static ItemStack addLore(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.getLore() == null ? new ArrayList<>() : meta.getLore();
        meta.addEnchant(CustomEnchant.SOULBOUND, 1, true);
        if (!meta.hasLore()) {
            lore.add(Utils.cc("&7Soulbound"));
        } else {
            lore.add(0, Utils.cc("&7Soulbound"));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
