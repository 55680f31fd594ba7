// Stands in for the Spigot server: an online player; what is sent to the player is printed as "[NAME] text".
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.Statistic;
import org.bukkit.craftbukkit.v1_20_R1.CraftOfflinePlayer;
import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryView;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final CraftServer server;
    private final CraftOfflinePlayer data;
    private final String name;
    private final InetAddress address;
    private final boolean playedBefore;
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final CraftInventory enderChest = new CraftInventory(this, InventoryType.ENDER_CHEST, 27, InventoryType.ENDER_CHEST.getDefaultTitle());
    private final InventoryView defaultView = new CraftInventoryView(this, new CraftInventory(this, InventoryType.CRAFTING, 5, InventoryType.CRAFTING.getDefaultTitle()), inventory);
    private volatile InventoryView openView = defaultView;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile int level;
    private volatile float exp;
    private volatile int totalExperience;
    private volatile float flySpeed = 0.1f;
    private volatile float walkSpeed = 0.2f;
    private volatile boolean allowFlight;
    private volatile boolean flying;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Set<Player> hidden = ConcurrentHashMap.newKeySet();
    private final List<String> pluginMessages = new CopyOnWriteArrayList<>();

    public CraftPlayer(CraftServer server, CraftOfflinePlayer data, InetAddress address, Location location) {
        super(data.getUniqueId(), EntityType.PLAYER, location);
        this.server = server;
        this.data = data;
        this.name = data.getName();
        this.address = address;
        this.playedBefore = data.hasPlayedBefore();
    }

    @Override
    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    /** Prints each line of the message as "[NAME] line", colour codes stripped, or shown as &x with -Dspigot.colors. */
    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n")) {
            System.out.println("[" + name + "] " + (Boolean.getBoolean("spigot.colors") ? line.replace(ChatColor.COLOR_CHAR, '&') : ChatColor.stripColor(line)));
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                CraftPlayer.this.sendMessage(component.toLegacyText());
            }
        };
    }

    @Override
    public void sendTitle(String title, String subtitle) {
        for (String line : new String[]{title, subtitle}) {
            if (line != null && !line.isEmpty()) {
                // Title and subtitle arrive as plain chat lines here; Spigot shows them across the
                // screen with fade times.
                sendMessage(line);
            }
        }
    }

    @Override
    public boolean hasPermission(String perm) {
        Boolean value = permissions.get(perm.toLowerCase(java.util.Locale.ENGLISH));
        // With no entry set, only op status counts here; Spigot follows the permission's
        // registered default and its parent permissions.
        return value != null ? value : isOp();
    }

    /** Grants (true) or denies (false) a permission, as an attachment would. */
    public void setPermission(String perm, boolean value) {
        permissions.put(perm.toLowerCase(java.util.Locale.ENGLISH), value);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> result = new LinkedHashSet<>();
        permissions.forEach((perm, value) -> result.add(new PermissionAttachmentInfo(perm, value)));
        return result;
    }

    public boolean isOp() {
        return data.isOp();
    }

    public void setOp(boolean value) {
        data.setOp(value);
    }

    /** A line typed by the player: "/..." runs a command after PlayerCommandPreprocessEvent, anything else is chat. */
    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, msg);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return;
            }
            server.getLogger().info(event.getPlayer().getName() + " issued server command: " + event.getMessage());
            server.dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, this, msg, new LinkedHashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), event.getPlayer().getName(), event.getMessage());
        server.getLogger().info(line);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message == null ? "" : message);
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send a message through unregistered channel '" + channel + "'.");
        }
        pluginMessages.add(channel + ":" + new String(message, java.nio.charset.StandardCharsets.ISO_8859_1));
        // The proxy would read it as UTF strings, as BungeeCord's channel carries them: "[NAME] BungeeCord: Connect afk".
        StringBuilder text = new StringBuilder("[" + name + "] " + channel + ":");
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(message))) {
            while (in.available() > 0) text.append(' ').append(ChatColor.stripColor(in.readUTF()));
        } catch (java.io.IOException ignored) {
        }
        System.out.println(text);
    }

    /** The plug-in messages sent through this player, each "channel:payload" (payload bytes as ISO-8859-1). */
    public List<String> getPluginMessages() {
        return pluginMessages;
    }

    @Override
    public void hidePlayer(Player player) {
        hidden.add(player);
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public int getStatistic(Statistic statistic) {
        return data.getStatistic(statistic);
    }

    @Override
    public int getStatistic(Statistic statistic, Material material) {
        return data.getStatistic(statistic, material);
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || flying && allowFlight;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying &= flight;
    }

    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float value) {
        // Any value is stored here; Spigot rejects a speed outside -1 to 1.
        flySpeed = value;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float value) {
        // As with fly speed, a value outside -1 to 1 is not rejected here, as it is in Spigot.
        walkSpeed = value;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    /** The experience points from this level to the next. */
    public int getExpToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /** Adds points: the progress bar fills and each full bar is a level. */
    @Override
    public synchronized void giveExp(int amount) {
        // A negative amount can leave exp below zero here without dropping a level, where Spigot
        // lowers the level instead; e.g. at level 2 (11 points to the next level) with exp 0,
        // giveExp(-5) leaves exp at -5/11, about -0.45.
        exp += (float) amount / getExpToLevel();
        totalExperience = Math.max(0, totalExperience + amount);
        while (exp >= 1.0F) {
            exp = (exp - 1.0F) * getExpToLevel();
            level++;
            exp /= getExpToLevel();
        }
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes any open inventory, fires InventoryOpenEvent and, unless cancelled, shows the inventory over the player's own. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        InventoryView view = new CraftInventoryView(this, inventory, this.inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view != defaultView) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
            openView = defaultView;
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound, SoundCategory.MASTER, volume, pitch);
    }

    /** A sound has no one to reach on this server; it is printed as "[NAME] sound NAME". */
    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound.name());
    }

    /**
     * The player clicks raw slot rawSlot of the open view (the top inventory's slots first). Unless the
     * InventoryClickEvent is cancelled, the item of a top slot goes into the player's own inventory: "[NAME] took ITEM";
     * shift-clicked, an item of the player's own inventory goes into the top one: "[NAME] moved ITEM".
     */
    public void click(int rawSlot, ClickType click) {
        InventoryView view = openView;
        // Every click is typed CONTAINER here, even on hotbar or armour slots, where Spigot gives
        // QUICKBAR or ARMOR; a plain click also moves the item straight into the player's
        // inventory rather than onto the cursor as in Spigot.
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, rawSlot, click);
        server.getPluginManager().callEvent(event);
        ItemStack item = event.isCancelled() || rawSlot < 0 || rawSlot >= view.getTopInventory().getSize() ? null : view.getTopInventory().getItem(rawSlot);
        if (item != null) {
            view.getTopInventory().setItem(rawSlot, null);
            inventory.addItem(item);
            System.out.println("[" + name + "] took " + describe(item));
        } else if (!event.isCancelled() && click == ClickType.SHIFT_LEFT && rawSlot >= view.getTopInventory().getSize() && (item = event.getCurrentItem()) != null) {
            event.getClickedInventory().setItem(event.getSlot(), null);
            view.getTopInventory().addItem(item);
            System.out.println("[" + name + "] moved " + describe(item));
        }
    }

    /** Prints the open view, "[NAME] view TITLE", then each filled slot of its top inventory, "[NAME] SLOT: ITEM". */
    public void printView() {
        InventoryView view = openView;
        System.out.println("[" + name + "] view " + ChatColor.stripColor(view.getTitle()));
        for (int i = 0; i < view.getTopInventory().getSize(); i++) {
            ItemStack item = view.getTopInventory().getItem(i);
            if (item != null) System.out.println("[" + name + "] " + i + ": " + describe(item));
        }
    }

    /** "MATERIAL xAMOUNT name | lore | ...", colours stripped. */
    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) text.append(' ').append(item.getItemMeta().getDisplayName());
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) item.getItemMeta().getLore().forEach(line -> text.append(" | ").append(line));
        return ChatColor.stripColor(text.toString());
    }

    /** Shown to this player: printed as "[NAME] particle PARTICLE". */
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        System.out.println("[" + name + "] particle " + particle);
    }

    /**
     * Nothing is printed for this overload, unlike the four-argument one; Spigot sends both to the
     * client.
     */
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
