// Stand-in server (not Minecraft): the console. Reads one line at a time from standard input, runs it
// on the server thread between ticks (20 a second) and prints what players would see.
package standin;

import io.papermc.paper.event.packet.UncheckedSignChangeEvent;
import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;
import com.destroystokyo.paper.event.player.PlayerLaunchProjectileEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.sign.Side;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.block.Action;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public final class Console {

    private final StandinServer server;
    private int waitTicks;
    private boolean stopped;

    public Console(StandinServer server) {
        this.server = server;
    }

    /** java -jar stand-in.jar plugin.jar: runs the server in the current folder until `stop` or end of input. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar <stand-in jar> <plug-in jar>");
            System.exit(2);
        }
        installLogFormat();
        StandinServer server = new StandinServer(new File("."), line -> {
            System.out.println(line);
            System.out.flush();
        });
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    lines.add(line);
                }
            } catch (java.io.IOException ignored) {
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        server.load(new File(args[0]));
        reader.start();
        long next = System.nanoTime();
        while (!console.stopped) {
            while (console.waitTicks == 0 && !console.stopped) {
                String line = lines.poll();
                if (line == null) {
                    break;
                }
                console.run(line);
            }
            if (console.stopped) {
                break;
            }
            server.tick();
            if (console.waitTicks > 0) {
                console.waitTicks--;
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        System.exit(0);
    }

    /** Log lines as "[LEVEL] [Logger] message", the plug-in's among them. */
    private static void installLogFormat() {
        LogManager.getLogManager().reset();
        ConsoleHandler handler = new ConsoleHandler() {
            {
                setOutputStream(System.out);
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String text = "[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + formatMessage(record) + System.lineSeparator();
                if (record.getThrown() != null) {
                    java.io.StringWriter trace = new java.io.StringWriter();
                    record.getThrown().printStackTrace(new java.io.PrintWriter(trace));
                    text += trace;
                }
                return text;
            }
        });
        Logger.getLogger("").addHandler(handler);
    }

    /** Runs one console line; errors in the line are printed, not thrown. */
    public void run(String line) {
        // `tab` keeps a trailing space: it asks for the completions of the next, empty argument.
        String trimmed = line.trim().startsWith("tab ") ? line.stripLeading() : line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        try {
            execute(trimmed);
        } catch (RuntimeException exception) {
            server.print("[console] " + trimmed + ": " + exception);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    private void execute(String line) {
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        }
        String[] words = line.split(" ");
        if (words.length > 1 && words[1].startsWith("/")) {
            server.chat(server.player(words[0]), line.substring(line.indexOf('/')));
            return;
        }
        String verb = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (verb) {
            case "join" -> server.join(args[0], args.length > 1 && args[1].equalsIgnoreCase("op"));
            case "quit" -> server.quit(server.player(args[0]));
            case "stop" -> {
                server.stop();
                stopped = true;
            }
            case "wait" -> waitTicks = Integer.parseInt(args[0]);
            case "tab" -> {
                StandinPlayer player = server.player(args[0]);
                String typed = line.substring(line.indexOf('/') + 1);
                server.print("[" + player.getName() + "] tab: " + String.join(", ", server.tabComplete(player, typed)));
            }
            case "give" -> give(args);
            case "enchant" -> {
                ItemStack held = server.player(args[0]).getInventory().getItemInMainHand();
                held.addUnsafeEnchantment(enchantment(args[1]), Integer.parseInt(args[2]));
            }
            case "hold" -> server.player(args[0]).getInventory().setHeldItemSlot(Integer.parseInt(args[1]));
            case "look" -> {
                StandinPlayer player = server.player(args[0]);
                Location location = player.getLocation();
                location.setYaw(Float.parseFloat(args[1]));
                location.setPitch(Float.parseFloat(args[2]));
                player.setLocationDirect(location);
            }
            case "tp" -> entity(args[0]).teleport(location(entity(args[0]), args, 1));
            case "move" -> move(server.player(args[0]), location(server.player(args[0]), args, 1));
            case "sneak" -> server.player(args[0]).setSneaking(args[1].equalsIgnoreCase("on"));
            case "input" -> server.player(args[0]).setInput(new HashSet<>(Arrays.asList(args).subList(1, args.length)));
            case "mode" -> server.player(args[0]).setGameMode(GameMode.valueOf(args[1].toUpperCase(Locale.ROOT)));
            case "block" -> server.world().getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]))
                    .setType(material(args[3]));
            case "right" -> click(server.player(args[0]), true, args.length > 1);
            case "left" -> click(server.player(args[0]), false, args.length > 1);
            case "swap" -> swap(server.player(args[0]));
            case "attack" -> attack(living(args[0]), living(args[1]), args.length > 2 ? Double.parseDouble(args[2]) : 1.0);
            case "shoot" -> shoot(server.player(args[0]), living(args[1]), args.length > 2 ? Double.parseDouble(args[2]) : 6.0);
            case "hurt" -> report(living(args[0]), ((StandinLiving) living(args[0]))
                    .damage(Double.parseDouble(args[2]), null, DamageCause.valueOf(args[1].toUpperCase(Locale.ROOT))));
            case "spawn" -> spawn(args);
            case "target" -> target(living(args[0]), living(args[1]));
            case "pearl" -> pearl(server.player(args[0]), EquipmentSlot.HAND, location(server.player(args[0]), args, 1));
            case "glide" -> glide(server.player(args[0]));
            case "ignite" -> ignite(entity(args[0]), Integer.parseInt(args[1]));
            case "mount" -> mount(server.player(args[0]));
            case "pickup" -> pickup(server.player(args[0]), new ItemStack(material(args[1]), Integer.parseInt(args[2])));
            case "drop" -> drop(server.player(args[0]), Integer.parseInt(args[1]));
            case "chest" -> server.player(args[0]).openInventory(server.createInventory(null, 27, Component.text("Chest")));
            case "click" -> click(args);
            case "drag" -> {
                if (!view(args[0]).drag(Arrays.stream(args, 1, args.length).mapToInt(Integer::parseInt).toArray())) {
                    server.print("[" + args[0] + "] drag cancelled");
                }
            }
            case "data" -> data(server.player(args[0]), Arrays.copyOfRange(args, 1, args.length));
            case "close" -> server.player(args[0]).closeInventory();
            case "sign" -> sign(server.player(args[0]), Arrays.copyOfRange(args, 1, args.length));
            case "pack" -> {
                StandinPlayer player = server.player(args[0]);
                server.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(player, player.lastPackId,
                        PlayerResourcePackStatusEvent.Status.valueOf(args[1].toUpperCase(Locale.ROOT))));
            }
            case "enchanttable" -> enchantTable(server.player(args[0]), Arrays.copyOfRange(args, 1, args.length));
            case "anvil" -> Prepare.anvil(server, server.player(args[0]));
            case "smith" -> Prepare.smith(server, server.player(args[0]), material(args[1]));
            case "craft" -> {
                if (args.length == 10) {
                    Prepare.craft(server, server.player(args[0]), Arrays.stream(args, 1, 10).map(name -> name.equals("-") ? null : material(name))
                            .toArray(Material[]::new));
                } else {
                    Prepare.craft(server, server.player(args[0]), material(args[1]));
                }
            }
            case "recipes" -> server.recipes().forEach(recipe -> server.print("recipe: " + Prepare.describe(recipe)));
            case "status" -> status(living(args[0]));
            case "inv" -> inventory(server.player(args[0]));
            case "book" -> book(server.player(args[0]), Integer.parseInt(args[1]));
            case "view" -> {
                StandinInventoryView view = view(args[0]);
                server.print("[" + args[0] + "] view: " + Text.plain(view.title()) + " (" + view.getTopInventory().getSize() + " slots)");
                for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
                    ItemStack item = view.getTopInventory().getItem(slot);
                    if (item != null && !item.getType().isAir()) {
                        server.print("  slot " + slot + ": " + describe(item));
                    }
                }
            }
            case "entities" -> server.world().getEntities().forEach(entity -> server.print("entity: " + entity.getType()
                    + " " + entity.getName() + " at " + entity.getLocation()
                    + (entity instanceof LivingEntity living ? String.format(Locale.ROOT, " health %.1f", living.getHealth()) : "")
                    + (entity instanceof StandinItem item ? " " + describe(item.getItemStack()) : "")
                    + (entity.isValid() ? "" : " (removed)")));
            case "fx" -> {
                Map<String, Integer> effects = server.world().takeEffects();
                server.print("fx: " + (effects.isEmpty() ? "none" : effects.entrySet().stream()
                        .map(entry -> entry.getKey() + " x" + entry.getValue()).collect(Collectors.joining(", "))));
            }
            default -> server.print("[console] unknown verb: " + verb);
        }
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static Enchantment enchantment(String name) {
        Enchantment enchantment = Enchantment.getByName(name);
        if (enchantment == null) {
            throw new IllegalArgumentException("unknown enchantment " + name);
        }
        return enchantment;
    }

    private Entity entity(String name) {
        Entity entity = server.world().entityNamed(name);
        if (entity == null) {
            throw new IllegalArgumentException("no entity named " + name);
        }
        return entity;
    }

    private LivingEntity living(String name) {
        return (LivingEntity) entity(name);
    }

    private StandinInventoryView view(String name) {
        return (StandinInventoryView) server.player(name).getOpenInventory();
    }

    private static Location location(Entity entity, String[] args, int from) {
        Location location = entity.getLocation();
        return new Location(location.getWorld(), Double.parseDouble(args[from]), Double.parseDouble(args[from + 1]),
                Double.parseDouble(args[from + 2]), location.getYaw(), location.getPitch());
    }

    private void give(String[] args) {
        StandinPlayer player = server.player(args[0]);
        ItemStack item = new ItemStack(material(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 1);
        String where = args.length > 3 ? args[3].toLowerCase(Locale.ROOT) : "";
        switch (where) {
            case "hand" -> player.getInventory().setItemInMainHand(item);
            case "offhand" -> player.getInventory().setItemInOffHand(item);
            case "slot" -> player.getInventory().setItem(Integer.parseInt(args[4]), item);
            default -> player.getInventory().addItem(item).values()
                    .forEach(left -> server.print("[" + player.getName() + "] inventory full: " + describe(left)));
        }
    }

    /** click NAME SLOT [shift | key N | offhand]: a left click, shift-click, number key N (1-9) or off-hand swap on a raw slot. */
    private void click(String[] args) {
        String mode = args.length > 2 ? args[2].toLowerCase(Locale.ROOT) : "";
        ClickType type = switch (mode) {
            case "shift" -> ClickType.SHIFT_LEFT;
            case "key" -> ClickType.NUMBER_KEY;
            case "offhand" -> ClickType.SWAP_OFFHAND;
            default -> ClickType.LEFT;
        };
        if (!view(args[0]).click(Integer.parseInt(args[1]), type, type == ClickType.NUMBER_KEY ? Integer.parseInt(args[3]) - 1 : -1)) {
            server.print("[" + args[0] + "] click cancelled");
        }
    }

    /**
     * data NAME [SLOT] KEY VALUE: edits the persistent data of a player, or of the item in an
     * inventory slot, as an admin's data editor would. VALUE 1b is a byte, a whole number an
     * integer, - removes the key, anything else is a string.
     */
    private void data(StandinPlayer player, String[] args) {
        boolean item = args.length > 2;
        ItemStack stack = item ? player.getInventory().getItem(Integer.parseInt(args[0])) : null;
        ItemMeta meta = item ? stack.getItemMeta() : null;
        org.bukkit.persistence.PersistentDataContainer data = item ? meta.getPersistentDataContainer() : player.getPersistentDataContainer();
        org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.fromString(args[item ? 1 : 0]);
        String value = args[item ? 2 : 1];
        if (value.equals("-")) {
            data.remove(key);
        } else if (value.matches("-?\\d+b")) {
            data.set(key, org.bukkit.persistence.PersistentDataType.BYTE, Byte.parseByte(value.substring(0, value.length() - 1)));
        } else if (value.matches("-?\\d+")) {
            data.set(key, org.bukkit.persistence.PersistentDataType.INTEGER, Integer.parseInt(value));
        } else {
            data.set(key, org.bukkit.persistence.PersistentDataType.STRING, value);
        }
        if (item) {
            stack.setItemMeta(meta);
        }
    }

    private void move(StandinPlayer player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            player.setLocationDirect(event.getTo());
        }
    }

    /** A click as the client sends it: main hand, then (right clicks only) the off hand. */
    private void click(StandinPlayer player, boolean right, boolean onBlock) {
        Location eye = player.getEyeLocation();
        // No ray trace is done. The clicked block is always the one two below the eye's block,
        // while the game uses the block the player is looking at.
        org.bukkit.block.Block block = onBlock ? eye.getWorld().getBlockAt(eye.getBlockX(), eye.getBlockY() - 2, eye.getBlockZ()) : null;
        Action action = right ? (onBlock ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR)
                : (onBlock ? Action.LEFT_CLICK_BLOCK : Action.LEFT_CLICK_AIR);
        if (!right) {
            server.getPluginManager().callEvent(new PlayerAnimationEvent(player, PlayerAnimationType.ARM_SWING));
        }
        interact(player, action, player.getInventory().getItemInMainHand(), block, EquipmentSlot.HAND);
        if (right) {
            interact(player, action, player.getInventory().getItemInOffHand(), block, EquipmentSlot.OFF_HAND);
        }
    }

    private void interact(StandinPlayer player, Action action, ItemStack item, org.bukkit.block.Block block, EquipmentSlot hand) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item.getType().isAir() ? null : item, block,
                block != null ? BlockFace.UP : null, hand);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[" + player.getName() + "] interact cancelled (" + hand + ")");
        } else if (item.getType() == Material.ENDER_PEARL && (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)) {
            // Using a pearl throws it; on flat ground it lands 16 blocks ahead.
            double yaw = Math.toRadians(player.getLocation().getYaw());
            pearl(player, hand, player.getLocation().add(-Math.sin(yaw) * 16, 0, Math.cos(yaw) * 16));
        }
    }

    private void swap(StandinPlayer player) {
        ItemStack main = player.getInventory().getItemInMainHand();
        ItemStack off = player.getInventory().getItemInOffHand();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, off.clone(), main.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[" + player.getName() + "] swap cancelled");
        } else {
            player.getInventory().setItemInMainHand(event.getMainHandItem());
            player.getInventory().setItemInOffHand(event.getOffHandItem());
        }
    }

    /** A player's swing (animation, pre-attack event) or a mob's melee hit: damage with knockback. */
    private void attack(LivingEntity player, LivingEntity target, double damage) {
        if (player instanceof StandinPlayer swinging) {
            server.getPluginManager().callEvent(new PlayerAnimationEvent(swinging, PlayerAnimationType.ARM_SWING));
            PrePlayerAttackEntityEvent pre = new PrePlayerAttackEntityEvent(swinging, target, true);
            server.getPluginManager().callEvent(pre);
            if (pre.isCancelled()) {
                server.print("[" + player.getName() + "] attack cancelled");
                return;
            }
        }
        double dealt = ((StandinLiving) target).damage(damage, player, DamageCause.ENTITY_ATTACK);
        report(target, dealt);
        if (dealt >= 0) {
            Vector push = target.getLocation().toVector().subtract(player.getLocation().toVector()).setY(0);
            push = push.lengthSquared() == 0 ? new Vector(0, 0.4, 0) : push.normalize().multiply(0.4).setY(0.4);
            ((StandinLiving) target).knockback(push);
        }
    }

    private void shoot(StandinPlayer player, LivingEntity target, double damage) {
        // The arrow never flies. Damage lands at once with the arrow as its source, and the arrow
        // is removed at once. In the game an arrow travels and can miss.
        StandinProjectile arrow = StandinProjectile.arrow(server.world(), player, player.getEyeLocation());
        report(target, ((StandinLiving) target).damage(damage, arrow, DamageCause.PROJECTILE));
        arrow.remove();
    }

    private void report(LivingEntity target, double dealt) {
        server.print(dealt < 0 ? "[" + target.getName() + "] damage cancelled"
                : String.format(Locale.ROOT, "[%s] took %.2f damage, health %.2f", target.getName(), dealt, target.getHealth()));
    }

    private void spawn(String[] args) {
        String type = args[0].toUpperCase(Locale.ROOT);
        Location location = new Location(server.world(), Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
        StandinMob mob = type.equals("ZOMBIE") || type.equals("SKELETON")
                ? new StandinMonster(server.world(), EntityType.valueOf(type), args[1], location)
                : new StandinMob(server.world(), EntityType.valueOf(type), args[1], location);
        server.world().addEntity(mob);
    }

    private void target(LivingEntity mob, LivingEntity target) {
        EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(mob, target, EntityTargetEvent.TargetReason.CLOSEST_PLAYER);
        server.getPluginManager().callEvent(event);
        server.print("[" + mob.getName() + "] " + (event.isCancelled() ? "target cancelled" : "targets " + target.getName()));
        if (!event.isCancelled()) {
            ((StandinMob) mob).setTarget(target);
        }
    }

    /** Throws the pearl in hand (launch event, consumed, 20-tick cooldown); it lands at to after its flight. */
    private void pearl(StandinPlayer player, EquipmentSlot hand, Location to) {
        if (player.getCooldown(Material.ENDER_PEARL) > 0) {
            server.print("[" + player.getName() + "] ENDER_PEARL on cooldown");
            return;
        }
        ItemStack pearl = player.getInventory().getItem(hand);
        StandinProjectile projectile = StandinProjectile.enderPearl(server.world(), player, player.getEyeLocation());
        PlayerLaunchProjectileEvent launch = new PlayerLaunchProjectileEvent(player, pearl.clone(), projectile);
        server.getPluginManager().callEvent(launch);
        if (launch.isCancelled()) {
            server.print("[" + player.getName() + "] pearl cancelled");
            return;
        }
        if (launch.shouldConsume() && pearl.getType() == Material.ENDER_PEARL) {
            pearl.setAmount(pearl.getAmount() - 1);
            player.getInventory().setItem(hand, pearl.getAmount() > 0 ? pearl : null);
        }
        player.setCooldown(Material.ENDER_PEARL, 20);
        server.world().addEntity(projectile);
        projectile.throwTo(to);
        server.print("[" + player.getName() + "] pearl thrown");
    }

    private void glide(StandinPlayer player) {
        EntityToggleGlideEvent event = new EntityToggleGlideEvent(player, true);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[" + player.getName() + "] glide cancelled");
        } else {
            player.setGliding(true);
            server.print("[" + player.getName() + "] gliding");
        }
    }

    private void ignite(Entity entity, int ticks) {
        // The event takes seconds, so a request of 100 ticks arrives as 5.0.
        EntityCombustEvent event = new EntityCombustEvent(entity, ticks / 20.0F);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[" + entity.getName() + "] combust cancelled");
        } else {
            // Only the ticks typed on the console are applied, so a duration that a listener sets
            // on the event is ignored. The game, by contrast, applies the event's duration.
            entity.setFireTicks(Math.max(entity.getFireTicks(), ticks));
        }
    }

    private void mount(StandinPlayer player) {
        // Each mount spawns a new boat at the player's spot instead of entering an existing
        // vehicle as in the game. The boat is removed again if the event is cancelled.
        StandinVehicle boat = new StandinVehicle(server.world(), player.getLocation());
        server.world().addEntity(boat);
        VehicleEnterEvent event = new VehicleEnterEvent(boat, player);
        server.getPluginManager().callEvent(event);
        server.print("[" + player.getName() + "] " + (event.isCancelled() ? "mount cancelled" : "mounted"));
        if (event.isCancelled()) {
            boat.remove();
        } else {
            player.setVehicle(boat);
        }
    }

    private void pickup(StandinPlayer player, ItemStack stack) {
        // The item entity appears at the player's feet and is picked up in the same step, with 0
        // reported as remaining. The game only picks up items that the player walks into.
        StandinItem item = new StandinItem(server.world(), player.getLocation(), stack);
        server.world().addEntity(item);
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, item, 0);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Map<Integer, ItemStack> left = player.getInventory().addItem(item.getItemStack().clone());
            if (left.isEmpty()) {
                item.remove();
            } else {
                item.setItemStack(left.values().iterator().next());
            }
        }
        server.print("[" + player.getName() + "] pickup" + (event.isCancelled() ? " cancelled" : "") + ", on the ground: "
                + (item.isValid() ? describe(item.getItemStack()) : "nothing"));
    }

    private void drop(StandinPlayer player, int slot) {
        ItemStack stack = player.getInventory().getItem(slot);
        if (stack == null || stack.getType().isAir()) {
            return;
        }
        StandinItem item = new StandinItem(server.world(), player.getEyeLocation(), stack.clone());
        player.getInventory().setItem(slot, null);
        server.world().addEntity(item);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            item.remove();
            player.getInventory().setItem(slot, stack);
            server.print("[" + player.getName() + "] drop cancelled");
        }
    }

    private void sign(StandinPlayer player, String[] words) {
        if (player.openSign == null) {
            server.print("[" + player.getName() + "] no sign open");
            return;
        }
        List<Component> lines = new ArrayList<>();
        String joined = String.join(" ", words);
        for (String text : joined.split("\\|", -1)) {
            lines.add(Component.text(text.trim()));
        }
        while (lines.size() < 4) {
            lines.add(Component.empty());
        }
        UncheckedSignChangeEvent event = new UncheckedSignChangeEvent(player, player.openSign, Side.FRONT, lines);
        player.openSign = null;
        server.getPluginManager().callEvent(event);
    }

    private void enchantTable(StandinPlayer player, String[] offers) {
        ItemStack item = player.getInventory().getItemInMainHand();
        Map<Enchantment, Integer> toAdd = new LinkedHashMap<>();
        for (String offer : offers) {
            String[] parts = offer.split(":");
            toAdd.put(enchantment(parts[0]), Integer.parseInt(parts[1]));
        }
        // The experience cost of 30, button 0 and level hint 0 are fixed, and the hinted
        // enchantment is the first offer typed. The real table derives these values from the
        // offers it shows.
        EnchantItemEvent event = new EnchantItemEvent(player, player.getOpenInventory(), null, item, 30, toAdd, toAdd.keySet().iterator().next(), 0, 0);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[" + player.getName() + "] enchanting cancelled");
            return;
        }
        event.getEnchantsToAdd().forEach(item::addUnsafeEnchantment);
        server.print("[" + player.getName() + "] enchanted: " + describe(item));
    }

    private void status(LivingEntity entity) {
        String name = entity.getName();
        Location location = entity.getLocation();
        Vector velocity = entity.getVelocity();
        server.print(String.format(Locale.ROOT, "[%s] status: health %.2f/%.1f absorption %.2f at %.2f %.2f %.2f yaw %.0f pitch %.0f"
                        + " velocity %.2f %.2f %.2f fire %d fall %.1f",
                name, entity.getHealth(), entity.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue(),
                entity.getAbsorptionAmount(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch(),
                velocity.getX(), velocity.getY(), velocity.getZ(), entity.getFireTicks(), entity.getFallDistance()));
        server.print("[" + name + "] effects: " + (entity.getActivePotionEffects().isEmpty() ? "none"
                : entity.getActivePotionEffects().stream().map(Console::describe).collect(Collectors.joining(", "))));
        String modified = ((StandinLiving) entity).attributes().stream().filter(attribute -> !attribute.getModifiers().isEmpty())
                .map(attribute -> String.format(Locale.ROOT, "%s %.2f (base %.2f, %d modifiers)", attribute.getAttribute().getKey().getKey(),
                        attribute.getValue(), attribute.getBaseValue(), attribute.getModifiers().size()))
                .collect(Collectors.joining(", "));
        if (!modified.isEmpty()) {
            server.print("[" + name + "] attributes: " + modified);
        }
        if (entity instanceof StandinPlayer player) {
            server.print("[" + name + "] flags: " + String.join(" ", player.flags()));
            server.print("[" + name + "] hands: main " + describe(player.getInventory().getItemInMainHand())
                    + " | off " + describe(player.getInventory().getItemInOffHand()));
            server.print("[" + name + "] cooldowns: " + player.cooldowns());
        }
    }

    private static String describe(PotionEffect effect) {
        return effect.getType().getKey().getKey() + " " + (effect.getAmplifier() + 1) + " (" + effect.getDuration() + " ticks)";
    }

    private void inventory(StandinPlayer player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null && !contents[slot].getType().isAir()) {
                server.print("[" + player.getName() + "] slot " + slot + ": " + describe(contents[slot]));
            }
        }
        if (!player.getItemOnCursor().getType().isAir()) {
            server.print("[" + player.getName() + "] cursor: " + describe(player.getItemOnCursor()));
        }
    }

    /** Material, amount, name, lore, enchantments and persistent data of an item. */
    public static String describe(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) {
            text.append(" name=\"").append(Text.plain(meta.displayName())).append('"');
        }
        if (meta.hasItemModel()) {
            text.append(" model=").append(meta.getItemModel());
        }
        if (!item.getEnchantments().isEmpty()) {
            text.append(" enchants=").append(item.getEnchantments().entrySet().stream()
                    .map(entry -> entry.getKey().getKey().getKey() + ":" + entry.getValue()).collect(Collectors.joining(",")));
        }
        String data = meta.getPersistentDataContainer().toString();
        if (!data.isEmpty()) {
            text.append(" data=").append(data);
        }
        if (meta.lore() != null && !meta.lore().isEmpty()) {
            text.append(" lore=[").append(meta.lore().stream().map(Text::plain).collect(Collectors.joining(" / "))).append(']');
        }
        return Text.escaped(text.toString());
    }

    private void book(StandinPlayer player, int page) {
        if (player.openBook == null) {
            server.print("[" + player.getName() + "] no book open");
            return;
        }
        BookMeta meta = (BookMeta) player.openBook.getItemMeta();
        Component content = meta.pages().get(page - 1);
        server.print("[" + player.getName() + "] page " + page + ": " + Text.escaped(Text.plain(content).replace("\n", " / ")));
        clickEvents(content).forEach(click -> server.print("[" + player.getName() + "]   click: " + click));
    }

    private static List<String> clickEvents(Component component) {
        List<String> clicks = new ArrayList<>();
        if (component.clickEvent() != null) {
            clicks.add(component.clickEvent().action() + " " + component.clickEvent().value() + " on \"" + Text.plain(component) + "\"");
        }
        component.children().forEach(child -> clicks.addAll(clickEvents(child)));
        return clicks;
    }

    /** A plain vehicle for `mount`, standing in for a boat. */
    private static final class StandinVehicle extends StandinEntity implements Vehicle {

        private StandinVehicle(StandinWorld world, Location location) {
            super(world, EntityType.BOAT, "boat", location);
        }
    }
}
