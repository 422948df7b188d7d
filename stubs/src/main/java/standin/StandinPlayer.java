// Stand-in server (not Minecraft): an online player: inventory, cursor and open view, game mode and
// abilities, input, hidden players, item cooldowns, death and respawn; what the client would show
// (chat, action bar, book, inventory, sign, resource pack) is printed through StandinServer.print.
package standin;

import io.papermc.paper.math.BlockPosition;
import io.papermc.paper.math.Position;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class StandinPlayer extends StandinLiving implements Player {

    private final StandinServer server;
    private final StandinPlayerInventory inventory;
    private ItemStack cursor = new ItemStack(Material.AIR);
    private StandinInventoryView view;
    private StandinInventoryView ownView;
    /** The written book open on screen, or null. */
    public ItemStack openBook;
    /** The virtual sign being edited, or null. */
    public BlockPosition openSign;
    /** The id of the last resource pack sent. */
    public UUID lastPackId;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private boolean sneaking;
    private boolean sprinting;
    private boolean flying;
    private boolean allowFlight;
    private float walkSpeed = 0.2F;
    private float flySpeed = 0.1F;
    private Set<String> input = Set.of();
    private final Map<UUID, Set<Plugin>> hiddenBy = new HashMap<>();
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);

    public StandinPlayer(StandinServer server, StandinWorld world, UUID id, String name) {
        super(world, EntityType.PLAYER, name, spawn(world), id);
        this.server = server;
        this.inventory = new StandinPlayerInventory(this);
    }

    private static Location spawn(StandinWorld world) {
        return new Location(world, 0.5, 64, 0.5);
    }

    private void show(String kind, String text) {
        if (!removed) {
            server.print("[" + getName() + "] " + kind + ": " + text);
        }
    }

    /** Movement and the rest as any entity, then item cooldowns count down. */
    @Override
    void tick() {
        super.tick();
        cooldowns.replaceAll((material, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }

    /** The player leaves: the open inventory closes and the player leaves the world. */
    public void disconnect() {
        closeInventory();
        remove();
    }

    /** The keys the client holds now: forward, backward, left, right, jump, sneak, sprint. */
    public void setInput(Set<String> keys) {
        Set<String> lower = new HashSet<>();
        keys.forEach(key -> lower.add(key.toLowerCase(Locale.ROOT)));
        input = Set.copyOf(lower);
    }

    /** The item cooldowns running, in ticks left. */
    public Map<Material, Integer> cooldowns() {
        return new EnumMap<>(cooldowns);
    }

    /** The game mode, each flag that is on (op, sneaking, sprinting, flying, allow-flight, gliding, swimming, on-ground, in-vehicle), speeds if changed, hidden players. */
    public List<String> flags() {
        List<String> flags = new ArrayList<>(List.of(gameMode.name().toLowerCase(Locale.ROOT)));
        boolean[] on = {op, sneaking, sprinting, flying, allowFlight, isGliding(), isSwimming(), isOnGround(), isInsideVehicle()};
        String[] names = {"op", "sneaking", "sprinting", "flying", "allow-flight", "gliding", "swimming", "on-ground", "in-vehicle"};
        for (int i = 0; i < on.length; i++) {
            if (on[i]) {
                flags.add(names[i]);
            }
        }
        if (walkSpeed != 0.2F || flySpeed != 0.1F) {
            flags.add(String.format(Locale.ROOT, "speeds %.2f/%.2f", walkSpeed, flySpeed));
        }
        hiddenBy.keySet().forEach(id -> flags.add("cannot-see " + (server.getPlayer(id) == null ? id : server.getPlayer(id).getName())));
        return flags;
    }

    @Override
    public int getCooldown(Material material) {
        return cooldowns.getOrDefault(material, 0);
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        if (ticks < 0) {
            throw new IllegalArgumentException("Cannot have negative cooldown");
        }
        if (ticks == 0) {
            cooldowns.remove(material);
        } else {
            cooldowns.put(material, ticks);
        }
    }

    /** Gliding and swimming players are 0.6 tall, sneaking ones 1.5. */
    @Override
    public double getHeight() {
        return isGliding() || isSwimming() ? 0.6 : sneaking ? 1.5 : 1.8;
    }

    @Override
    double eyeHeight() {
        return isGliding() || isSwimming() ? 0.4 : sneaking ? 1.27 : 1.62;
    }

    /** Creative and spectator players take no damage but from the void. */
    @Override
    boolean immune(DamageCause cause) {
        return super.immune(cause) || (gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) && cause != DamageCause.VOID;
    }

    /** Drops are the inventory's items. */
    @Override
    EntityDeathEvent deathEvent() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null && !item.isEmpty()) {
                drops.add(item);
            }
        }
        return new PlayerDeathEvent(this, SOURCE, drops, 0, 0, 0, 0, Component.text(getName() + " died"));
    }

    /** Items to keep stay in their slots, the rest leave the inventory; then the player respawns at spawn. */
    @Override
    void afterDeath(EntityDeathEvent event) {
        List<ItemStack> keep = new ArrayList<>(((PlayerDeathEvent) event).getItemsToKeep());
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null && !keep.remove(contents[slot])) {
                inventory.setItem(slot, null);
            }
        }
        closeInventory();
        revive();
        setLocationDirect(spawn(world));
    }

    /** Paper sends a new velocity (a plug-in's or knockback's) through PlayerVelocityEvent; a cancelled one never reaches the client. */
    @Override
    public void setVelocity(Vector velocity) {
        PlayerVelocityEvent event = new PlayerVelocityEvent(this, velocity.clone());
        callEvent(event);
        if (!event.isCancelled()) {
            super.setVelocity(event.getVelocity());
        }
    }

    /** PlayerTeleportEvent first; a teleport closes an open container, as Paper's does. */
    @Override
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        if (removed) {
            return false;
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), target.clone(), cause);
        callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        closeView();
        return super.teleport(event.getTo(), cause);
    }

    @Override
    public StandinPlayerInventory getInventory() {
        return inventory;
    }

    /** The open container's view, else the player's own. */
    @Override
    public StandinInventoryView getOpenInventory() {
        if (view != null) {
            return view;
        }
        if (ownView == null) {
            ownView = new StandinInventoryView(this, null);
        }
        return ownView;
    }

    @Override
    public StandinInventoryView openInventory(Inventory inventory) {
        closeView();
        openBook = null;
        view = new StandinInventoryView(this, inventory);
        show("inventory", Text.plain(view.title()) + " (" + inventory.getSize() + " slots)");
        return view;
    }

    @Override
    public void closeInventory() {
        closeView();
        openBook = null;
    }

    /** Closing a container puts the cursor's item back into the inventory (what does not fit drops). */
    private void closeView() {
        view = null;
        if (!cursor.isEmpty()) {
            ItemStack carried = cursor;
            cursor = new ItemStack(Material.AIR);
            drop(new ArrayList<>(inventory.addItem(carried).values()));
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** Creative and spectator may fly (spectators do); survival and adventure may not. */
    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || allowFlight && flying;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean flying) {
        if (flying && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = flying;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying = flying && flight;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float speed) {
        walkSpeed = checkSpeed(speed);
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public void setFlySpeed(float speed) {
        flySpeed = checkSpeed(speed);
    }

    private static float checkSpeed(float speed) {
        if (!(speed >= -1 && speed <= 1)) {
            throw new IllegalArgumentException(speed + " is not in [-1, 1]");
        }
        return speed;
    }

    @Override
    public Input getCurrentInput() {
        return new Keys(input);
    }

    /** The keys held, as Paper's Input. */
    private record Keys(Set<String> keys) implements Input {

        @Override
        public boolean isForward() {
            return keys.contains("forward");
        }

        @Override
        public boolean isBackward() {
            return keys.contains("backward");
        }

        @Override
        public boolean isLeft() {
            return keys.contains("left");
        }

        @Override
        public boolean isRight() {
            return keys.contains("right");
        }

        @Override
        public boolean isJump() {
            return keys.contains("jump");
        }

        @Override
        public boolean isSneak() {
            return keys.contains("sneak");
        }

        @Override
        public boolean isSprint() {
            return keys.contains("sprint");
        }
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (player != this) {
            hiddenBy.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(plugin);
        }
    }

    /** Shown again once no plug-in hides the player. */
    @Override
    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> plugins = hiddenBy.get(player.getUniqueId());
        if (plugins != null && plugins.remove(plugin) && plugins.isEmpty()) {
            hiddenBy.remove(player.getUniqueId());
        }
    }

    @Override
    public boolean canSee(Player player) {
        return !hiddenBy.containsKey(player.getUniqueId());
    }

    @Override
    public void openBook(ItemStack book) {
        if (book == null || book.getType() != Material.WRITTEN_BOOK) {
            throw new IllegalArgumentException("Book must be Material.WRITTEN_BOOK");
        }
        BookMeta meta = (BookMeta) book.getItemMeta();
        openBook = book.clone();
        show("book", Text.plain(meta.title()) + " (" + meta.getPageCount() + " pages)");
    }

    @Override
    public void openVirtualSign(Position block, Side side) {
        openSign = block instanceof BlockPosition position ? position
                : Position.block(new Location(world, block.blockX(), block.blockY(), block.blockZ()));
        if (!removed) {
            server.print("[" + getName() + "] sign at " + openSign.blockX() + " " + openSign.blockY() + " " + openSign.blockZ());
        }
    }

    /** Only the client would draw the fake block; the stand-in has none. */
    @Override
    public void sendBlockChange(Location location, BlockData block) {
    }

    /** Only the client would draw the fake block entity; the stand-in has none. */
    @Override
    public void sendBlockUpdate(Location location, TileState tileState) {
    }

    @Override
    public InetSocketAddress getVirtualHost() {
        return InetSocketAddress.createUnresolved("localhost", 25565);
    }

    @Override
    public void setResourcePack(UUID id, String url, byte[] hash, Component prompt, boolean force) {
        lastPackId = id;
        show("resource pack", url + " sha1=" + (hash == null ? "" : HexFormat.of().formatHex(hash)) + " required=" + force);
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(Component.text(message));
    }

    /** Each line as "[NAME] chat: plain text". */
    @Override
    public void sendMessage(Component message) {
        for (String line : Text.plain(message).split("\n", -1)) {
            show("chat", line);
        }
    }

    @Override
    public void sendActionBar(Component message) {
        show("actionbar", Text.escaped(Text.plain(message)));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permits(permission, op);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public StandinServer getServer() {
        return server;
    }

    @Override
    public boolean isOnline() {
        return !removed;
    }
}
