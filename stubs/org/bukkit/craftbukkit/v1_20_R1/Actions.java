// Stands in for the Spigot server: the host main's lines for what players, blocks and the other plug-ins do in the world.
package org.bukkit.craftbukkit.v1_20_R1;

import com.Acrobot.ChestShop.ChestShop;
import com.Zrips.CMI.CMI;
import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.wildstacker.api.WildStackerAPI;
import com.plotsquared.standin.PlotSquaredStandIn;

import dev.lone.ScratchIt.ScratchIt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import me.jet315.minions.Core;
import me.jet315.minions.minions.MinionFileConfiguration;
import me.jet315.minions.storage.MinionProperties;
import me.shin1gamix.voidchest.VoidChest;

import org.bukkit.ChatColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_20_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R1.block.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R1.block.CraftBlockState;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftFirework;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftMinecart;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftMetaFirework;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.CauldronLevelChangeEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import thito.beaconplus.BeaconPlus;

/** Each line runs on the server thread in the world "world" and prints its outcome as "VERB: ...". */
final class Actions {
    private final CraftServer server;
    private final CraftWorld world;

    Actions(CraftServer server) {
        this.server = server;
        this.world = (CraftWorld) server.getWorld("world");
    }

    /** Runs the line if its first word is one of these verbs; false otherwise. */
    boolean handle(String line) {
        String[] w = line.split(" ");
        String verb = w[0];
        switch (verb) {
            case "fill" -> { // fill X1 Y1 Z1 X2 Y2 Z2 MATERIAL
                for (int x = Math.min(i(w[1]), i(w[4])); x <= Math.max(i(w[1]), i(w[4])); x++)
                    for (int y = Math.min(i(w[2]), i(w[5])); y <= Math.max(i(w[2]), i(w[5])); y++)
                        for (int z = Math.min(i(w[3]), i(w[6])); z <= Math.max(i(w[3]), i(w[6])); z++)
                            ((CraftBlock) world.getBlockAt(x, y, z)).setBlockData(CraftBlockData.of(Material.valueOf(w[7])));
                print(verb, w[7]);
            }
            case "block" -> print(verb, block(w, 1).getType()); // block X Y Z
            case "perm" -> { // perm NAME NODE
                ((CraftPlayer) player(w[1])).setPermission(w[2], true);
                print(verb, w[2]);
            }
            case "hold" -> { // hold NAME MATERIAL [AMOUNT [LORE...]]: the main hand holds a new stack
                ItemStack item = new ItemStack(Material.valueOf(w[2]), w.length > 3 ? i(w[3]) : 1);
                if (w.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setLore(List.of(ChatColor.translateAlternateColorCodes('&', String.join(" ", Arrays.copyOfRange(w, 4, w.length)))));
                    item.setItemMeta(meta);
                }
                player(w[1]).getInventory().setItemInMainHand(item);
                print(verb, describe(player(w[1]).getInventory().getItemInMainHand()));
            }
            case "offhand" -> { // offhand NAME: main and off hand swap
                Player player = player(w[1]);
                ItemStack main = player.getInventory().getItemInMainHand();
                player.getInventory().setItemInMainHand(player.getInventory().getItemInOffHand());
                player.getInventory().setItemInOffHand(main);
                print(verb, describe(player.getInventory().getItemInOffHand()));
            }
            case "amount" -> { // amount NAME N: the held stack now counts N
                player(w[1]).getInventory().getItemInMainHand().setAmount(i(w[2]));
                print(verb, describe(player(w[1]).getInventory().getItemInMainHand()));
            }
            case "tag" -> { // tag NAME NAMESPACE:KEY VALUE: a string tag on the held item
                ItemStack item = player(w[1]).getInventory().getItemInMainHand();
                ItemMeta meta = item.getItemMeta();
                meta.getPersistentDataContainer().set(new NamespacedKey(w[2].split(":")[0], w[2].split(":")[1]), PersistentDataType.STRING, w[3]);
                item.setItemMeta(meta);
                print(verb, w[2]);
            }
            case "break" -> { // break NAME X Y Z
                Block block = block(w, 2);
                // The block turns to air with nothing dropped; a Spigot server drops the block's
                // items in survival when the event allows drops.
                if (call(new BlockBreakEvent(block, player(w[1])), verb)) ((CraftBlock) block).setBlockData(CraftBlockData.of(Material.AIR));
            }
            case "place" -> { // place NAME X Y Z: the held block
                Player player = player(w[1]);
                Block block = block(w, 2);
                // The held stack keeps its amount; a Spigot server takes one item from it outside
                // creative mode.
                if (call(new BlockPlaceEvent(block, player), verb))
                    ((CraftBlock) block).setBlockData(CraftBlockData.of(player.getInventory().getItemInMainHand().getType()));
            }
            case "click" -> click(player(w[1]), Action.valueOf(w[2]), w.length > 5 ? block(w, 3) : null);
            case "move" -> { // move NAME X Y Z: treading on a pressure plate there presses it
                Player player = player(w[1]);
                Location to = new Location(world, d(w[2]), d(w[3]), d(w[4]));
                if (call(new PlayerMoveEvent(player, player.getLocation(), to), verb)) {
                    ((CraftPlayer) player).setLocation(to);
                    Block block = world.getBlockAt(to);
                    if (block.getType().name().endsWith("PRESSURE_PLATE"))
                        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.PHYSICAL, null, block, null));
                }
            }
            case "drop" -> { // drop NAME: the held stack
                Player player = player(w[1]);
                ItemStack item = player.getInventory().getItemInMainHand();
                CraftItem drop = new CraftItem(player.getLocation(), item);
                if (call(new PlayerDropItemEvent(player, drop), verb)) player.getInventory().setItemInMainHand(null);
                else drop.remove();
            }
            case "pickup" -> { // pickup NAME MATERIAL: an item on the ground at the player's feet
                Player player = player(w[1]);
                CraftItem item = new CraftItem(player.getLocation(), new ItemStack(Material.valueOf(w[2])));
                // Only PlayerPickupItemEvent is fired here; a Spigot server fires
                // EntityPickupItemEvent as well and carries the cancellation between them.
                if (call(new PlayerPickupItemEvent(player, item), verb)) {
                    player.getInventory().addItem(item.getItemStack());
                    item.remove();
                }
            }
            case "damage" -> { // damage TARGET CAUSE AMOUNT [DAMAGER]: a player name or an entity id each
                LivingEntity target = (LivingEntity) entity(w[1]);
                EntityDamageEvent.DamageCause cause = EntityDamageEvent.DamageCause.valueOf(w[2]);
                EntityDamageEvent event = w.length > 4 ? new EntityDamageByEntityEvent(entity(w[4]), target, cause, d(w[3]))
                        : new EntityDamageEvent(target, cause, d(w[3]));
                server.getPluginManager().callEvent(event);
                // Health falls by the raw event damage; a Spigot server takes off the final
                // damage, after armour and the other modifiers.
                if (!event.isCancelled()) target.setHealth(Math.max(0, target.getHealth() - event.getDamage()));
                print(verb, event.isCancelled() ? "cancelled" : "health " + target.getHealth());
            }
            case "die" -> { // die NAME: the drops fall unless the inventory is kept
                Player player = player(w[1]);
                List<ItemStack> drops = new ArrayList<>();
                for (ItemStack item : player.getInventory().getContents())
                    if (item != null) drops.add(item);
                PlayerDeathEvent event = new PlayerDeathEvent(player, drops, 0, player.getName() + " died");
                server.getPluginManager().callEvent(event);
                if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) server.broadcastMessage(event.getDeathMessage());
                // The drops list is never spawned in the world; a Spigot server drops the items
                // left in event.getDrops() where the player died.
                if (!event.getKeepInventory()) player.getInventory().setContents(new ItemStack[41]);
                print(verb, "kept " + Arrays.stream(player.getInventory().getContents()).filter(i -> i != null).map(Actions::describe).toList());
            }
            case "hunger" -> { // hunger NAME LEVEL
                FoodLevelChangeEvent event = new FoodLevelChangeEvent(player(w[1]), i(w[2]));
                server.getPluginManager().callEvent(event);
                // The player's food level is left as it was; a Spigot server sets it to the
                // event's level unless the event is cancelled.
                print(verb, event.isCancelled() ? "cancelled, food " + event.getFoodLevel() : "food " + event.getFoodLevel());
            }
            case "weather" -> call(new WeatherChangeEvent(world, true), verb);
            case "spawn" -> { // spawn TYPE X Y Z [REASON]
                Entity entity = world.spawnEntity(new Location(world, d(w[2]), d(w[3]), d(w[4])), EntityType.valueOf(w[1]),
                        w.length > 5 ? CreatureSpawnEvent.SpawnReason.valueOf(w[5]) : CreatureSpawnEvent.SpawnReason.CUSTOM);
                print(verb, ((CraftEntity) entity).isDead() ? "cancelled" : entity.getType() + " " + entity.getUniqueId());
            }
            case "stack" -> { // stack ENTITY AMOUNT: WildStacker merges that many into the entity's stack
                WildStackerAPI.getStackedEntity((LivingEntity) entity(w[1])).setStackAmount(i(w[2]));
                print(verb, w[2]);
            }
            case "equip" -> { // equip X Y Z MATERIAL: the armour stands on that block hold a new stack in their off hand, its chest and hopper carts get one
                int count = 0;
                for (Entity entity : world.getEntities()) {
                    Location l = entity.getLocation();
                    if (l.getBlockX() != i(w[1]) || l.getBlockY() != i(w[2]) || l.getBlockZ() != i(w[3])) continue;
                    if (entity instanceof ArmorStand stand) stand.getEquipment().setItemInOffHand(new ItemStack(Material.valueOf(w[4])));
                    else if (entity instanceof CraftMinecart.Storage cart) cart.getInventory().addItem(new ItemStack(Material.valueOf(w[4])));
                    else continue;
                    count++;
                }
                print(verb, count);
            }
            case "manipulate" -> call(new PlayerArmorStandManipulateEvent(player(w[1]), (ArmorStand) entity(w[2])), verb); // manipulate NAME STAND
            case "redstone", "dispense", "explode" -> { // VERB X Y Z TIMES: a clock, a dispenser or primed TNT going off TIMES times
                Block block = block(w, 1);
                int cancelled = 0, last = 0;
                for (int n = 0; n < i(w[4]); n++) {
                    if (verb.equals("redstone")) {
                        BlockRedstoneEvent event = new BlockRedstoneEvent(block, 0, 15);
                        server.getPluginManager().callEvent(event);
                        last = event.getNewCurrent();
                        if (last == 0) cancelled++;
                    } else if (verb.equals("dispense")) {
                        if (!call(new BlockDispenseEvent(block), null)) cancelled++;
                    } else {
                        List<Block> blocks = new ArrayList<>();
                        // Every non-air block in the 7 by 7 by 7 cube goes into the list, bedrock
                        // and obsidian too; a Spigot server traces explosion rays and spares
                        // blast-resistant blocks.
                        for (int x = -3; x <= 3; x++)
                            for (int y = -3; y <= 3; y++)
                                for (int z = -3; z <= 3; z++)
                                    if (!world.getBlockAt(i(w[1]) + x, i(w[2]) + y, i(w[3]) + z).getType().isAir())
                                        blocks.add(world.getBlockAt(i(w[1]) + x, i(w[2]) + y, i(w[3]) + z));
                        EntityExplodeEvent event = new EntityExplodeEvent(new CraftEntity(UUID.randomUUID(), EntityType.PRIMED_TNT, block.getLocation()), block.getLocation(), blocks);
                        server.getPluginManager().callEvent(event);
                        event.getEntity().remove();
                        if (event.isCancelled()) cancelled++;
                        else event.blockList().forEach(b -> ((CraftBlock) b).setBlockData(CraftBlockData.of(Material.AIR)));
                        last = event.isCancelled() ? 0 : event.blockList().size();
                    }
                }
                print(verb, cancelled + " of " + w[4] + " cancelled, last " + last);
            }
            case "cauldron" -> { // cauldron X Y Z: lava dripping into the cauldron there
                Block block = block(w, 1);
                if (call(new CauldronLevelChangeEvent(block, CauldronLevelChangeEvent.ChangeReason.NATURAL_FILL,
                        new CraftBlockState(block, CraftBlockData.of(Material.LAVA_CAULDRON))), verb))
                    ((CraftBlock) block).setBlockData(CraftBlockData.of(Material.LAVA_CAULDRON));
            }
            case "firework" -> { // firework NAME EFFECTS: the player launches a rocket of that many effects
                CraftFirework firework = new CraftFirework(player(w[1]).getLocation());
                CraftMetaFirework meta = (CraftMetaFirework) firework.getFireworkMeta();
                for (int n = 0; n < i(w[2]); n++) meta.addEffect(new FireworkEffect());
                firework.setFireworkMeta(meta);
                server.getPluginManager().callEvent(new ProjectileLaunchEvent(firework));
                print(verb, firework.getFireworkMeta().getEffects().size() + " effects");
            }
            case "offers" -> { // offers NAME COST...: the open enchanting table offers these
                EnchantmentOffer[] offers = new EnchantmentOffer[w.length - 2];
                for (int n = 0; n < offers.length; n++) offers[n] = new EnchantmentOffer(Enchantment.DURABILITY, 1, i(w[n + 2]));
                call(new PrepareItemEnchantEvent(player(w[1]).getOpenInventory(), offers), null);
                print(verb, Arrays.stream(offers).map(o -> String.valueOf(o.getCost())).toList());
            }
            case "enchant" -> { // enchant NAME LEVEL: the held item at the open table, for one lapis
                Player player = player(w[1]);
                Inventory table = player.getOpenInventory().getTopInventory();
                ItemStack lapis = table.getItem(1);
                // One lapis is taken whatever the level; a Spigot server takes one to three, by
                // the offer button chosen.
                if (call(new EnchantItemEvent(player, player.getOpenInventory(), player.getInventory().getItemInMainHand(), i(w[2])), null) && lapis != null)
                    lapis.setAmount(lapis.getAmount() - 1);
                print(verb, describe(player.getInventory().getItemInMainHand()) + ", lapis " + (table.getItem(1) == null ? 0 : table.getItem(1).getAmount()));
            }
            case "anvil" -> { // anvil NAME: the main-hand and off-hand items go into the open anvil
                Player player = player(w[1]);
                InventoryView view = player.getOpenInventory();
                view.getTopInventory().setItem(0, player.getInventory().getItemInMainHand());
                view.getTopInventory().setItem(1, player.getInventory().getItemInOffHand());
                PrepareAnvilEvent event = new PrepareAnvilEvent(view, view.getTopInventory().getItem(0).clone());
                server.getPluginManager().callEvent(event);
                view.getTopInventory().setItem(2, event.getResult());
                print(verb, describe(event.getResult()));
            }
            case "grind" -> { // grind NAME: the held item into the open grindstone; the player takes the result
                Player player = player(w[1]);
                InventoryView view = player.getOpenInventory();
                view.getTopInventory().setItem(2, player.getInventory().getItemInMainHand());
                if (call(new InventoryClickEvent(view, InventoryType.SlotType.RESULT, 2, ClickType.LEFT), null))
                    player.getInventory().setItemInMainHand(view.getTopInventory().getItem(2));
                print(verb, describe(player.getInventory().getItemInMainHand()));
            }
            case "slot" -> { // slot NAME RAW: a click on a slot of the open view
                Player player = player(w[1]);
                call(new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER, i(w[2]), ClickType.LEFT), verb);
            }
            case "state" -> { // state NAME|ENTITY
                CraftEntity entity = (CraftEntity) entity(w[1]);
                Location l = entity.getLocation();
                String text = String.format("at %.1f %.1f %.1f, velocity %.2f %.2f %.2f, fall %.0f, health %.1f",
                        l.getX(), l.getY(), l.getZ(), entity.getVelocity().getX(), entity.getVelocity().getY(), entity.getVelocity().getZ(),
                        entity.getFallDistance(), ((LivingEntity) entity).getHealth());
                if (entity instanceof CraftPlayer player) {
                    text += ", sees " + server.getOnlinePlayers().stream().filter(p -> p != player && player.canSee(p)).map(Player::getName).toList()
                            + ", holds " + describe(player.getInventory().getItemInMainHand()) + ", view " + player.getOpenInventory().getType()
                            + " " + player.getOpenInventory().getTopInventory().getSize();
                }
                print(verb, text);
            }
            case "world" -> { // world: the time and the entities by type
                Map<String, Integer> counts = new TreeMap<>();
                world.getEntities().forEach(e -> counts.merge(e.getType().name(), 1, Integer::sum));
                print(verb, "time " + world.getTime() + ", " + counts);
            }
            case "plot" -> { // plot NAME X1 Z1 X2 Z2: the player claims a PlotSquared plot
                PlotSquaredStandIn.claim("world", i(w[2]), i(w[3]), i(w[4]), i(w[5]), player(w[1]).getUniqueId());
                print(verb, "claimed");
            }
            case "island" -> { // island NAME X Z SIZE: the player's SuperiorSkyblock2 island
                SuperiorSkyblockAPI.getGrid().createIsland(SuperiorSkyblockAPI.getPlayer(player(w[1])), new Location(world, d(w[2]), 64, d(w[3])), i(w[4]));
                print(verb, "created");
            }
            case "voidchest", "scratch", "beacon", "cheque" -> { // VERB give|place NAME [off]: the plug-in makes an item or the player uses the held one
                Player player = player(w[2]);
                ItemStack held = w.length > 3 ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
                boolean done = true;
                switch (verb + " " + w[1]) {
                    case "voidchest give" -> VoidChest.give(player, new ItemStack(Material.CHEST));
                    case "voidchest place" -> done = VoidChest.place(player, held);
                    case "scratch give" -> ScratchIt.give(player, new ItemStack(Material.PAPER));
                    case "scratch place" -> done = ScratchIt.finish(player, held);
                    case "beacon give" -> done = BeaconPlus.breakBeacon(player, new ItemStack(Material.BEACON));
                    case "beacon place" -> done = BeaconPlus.place(player, held);
                    case "cheque give" -> done = CMI.getInstance().createCheque(player, held);
                    case "cheque place" -> done = CMI.getInstance().useCheque(player, held);
                    default -> throw new IllegalArgumentException(line);
                }
                print(verb, (done ? "done, holds " : "cancelled, holds ") + describe(player.getInventory().getItemInMainHand()));
            }
            case "minion" -> { // minion type TYPE | minion place NAME X Y Z | minion pickup NAME ENTITY
                me.jet315.minions.minions.MinionManager minions = Core.getInstance().getMinionManager();
                if (w[1].equals("type")) {
                    minions.registerMinion(new MinionProperties(w[2], w[2] + " Minion", new ItemStack(Material.PLAYER_HEAD)), new MinionFileConfiguration(5));
                    print(verb, w[2]);
                } else if (w[1].equals("place")) {
                    Entity minion = minions.placeMinion(player(w[2]), new Location(world, d(w[3]), d(w[4]), d(w[5])));
                    print(verb, minion == null ? "cancelled" : "placed " + minion.getUniqueId());
                } else {
                    print(verb, minions.pickupMinion(player(w[2]), entity(w[3])) ? "picked up" : "no minion");
                }
            }
            case "shop" -> { // shop create NAME X Y Z | shop destroy X Y Z: a ChestShop sign there
                Block block = block(w, w[1].equals("create") ? 3 : 2);
                if (!block.getType().name().endsWith("SIGN")) ((CraftBlock) block).setBlockData(CraftBlockData.of(Material.OAK_SIGN));
                if (w[1].equals("create")) print(verb, ChestShop.createShop(player(w[2]), (Sign) ((CraftBlock) block).getState()).name());
                else {
                    ChestShop.destroyShop((Sign) ((CraftBlock) block).getState());
                    print(verb, "destroyed");
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click: PlayerInteractEvent, then unless cancelled what the server does with the held item or the block. */
    private void click(Player player, Action action, Block block) {
        ItemStack item = player.getInventory().getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item.getType().isAir() ? null : item, block, EquipmentSlot.HAND);
        if (!call(event, "click") || block == null || action != Action.RIGHT_CLICK_BLOCK) return;
        Location above = block.getLocation().add(0.5, 1, 0.5);
        if (item.getType() == Material.ARMOR_STAND) {
            world.spawnEntity(above, EntityType.ARMOR_STAND);
        } else if (item.getType().name().endsWith("MINECART")) {
            world.spawnEntity(above, item.getType() == Material.MINECART ? EntityType.MINECART : EntityType.valueOf("MINECART_" + item.getType().name().replace("_MINECART", "")));
        } else switch (block.getType()) {
            case ENDER_CHEST -> player.openInventory(player.getEnderChest());
            case ENCHANTING_TABLE -> player.openInventory(new CraftInventory.Enchanting(player));
            case ANVIL -> player.openInventory(new CraftInventory.Anvil(player));
            case GRINDSTONE -> player.openInventory(new CraftInventory(player, InventoryType.GRINDSTONE, 3, InventoryType.GRINDSTONE.getDefaultTitle()));
            default -> {
            }
        }
    }

    /** Fires the event; prints "VERB: cancelled" or "VERB: done" unless verb is null. True when not cancelled. */
    private boolean call(Event event, String verb) {
        server.getPluginManager().callEvent(event);
        boolean done = !(event instanceof Cancellable cancellable && cancellable.isCancelled());
        if (verb != null) print(verb, done ? "done" : "cancelled");
        return done;
    }

    private static void print(String verb, Object outcome) {
        System.out.println(verb + ": " + outcome);
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** An online player by name, or an entity of the world by id. */
    private Entity entity(String nameOrId) {
        Player player = server.getPlayerExact(nameOrId);
        if (player != null) return player;
        for (Entity entity : world.getEntities())
            if (entity.getUniqueId().toString().equals(nameOrId)) return entity;
        throw new IllegalArgumentException("no entity " + nameOrId);
    }

    private Block block(String[] w, int at) {
        return world.getBlockAt(i(w[at]), i(w[at + 1]), i(w[at + 2]));
    }

    private static int i(String text) {
        return Integer.parseInt(text);
    }

    private static double d(String text) {
        return Double.parseDouble(text);
    }

    /** "MATERIAL xAMOUNT [enchant, ...] | lore | ...", colours stripped. */
    static String describe(ItemStack item) {
        if (item == null) return "AIR x0";
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (item.hasItemMeta() && !((CraftMetaItem) item.getItemMeta()).getEnchants().isEmpty())
            text.append(' ').append(((CraftMetaItem) item.getItemMeta()).getEnchants().keySet().stream().map(e -> e.getKey().toString()).toList());
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) item.getItemMeta().getLore().forEach(line -> text.append(" | ").append(line));
        return ChatColor.stripColor(text.toString());
    }
}
