// Stand-in server (not Minecraft): an entity's plain state (place, velocity, fire, fall distance, age,
// flags, persistent data) and its tick: move by the velocity, slow it, burn down, age.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class StandinEntity implements Entity {

    protected final StandinWorld world;
    private final EntityType type;
    private final String name;
    private final UUID id;
    final Location location;
    private Vector velocity = new Vector();
    protected int fireTicks;
    private float fallDistance;
    private int ticksLived;
    protected boolean removed;
    private boolean glowing;
    private boolean gravity = true;
    private boolean invulnerable;
    private boolean persistent = true;
    private Entity vehicle;
    private final PersistentDataContainer data = new StandinDataContainer();

    /** A new entity (not yet in the world: StandinWorld.addEntity does that); name may be null. */
    public StandinEntity(StandinWorld world, EntityType type, String name, Location location) {
        this(world, type, name, location, UUID.randomUUID());
    }

    protected StandinEntity(StandinWorld world, EntityType type, String name, Location location, UUID id) {
        this.world = world;
        this.type = type;
        this.name = name;
        this.id = id;
        this.location = location.clone();
        this.location.setWorld(world);
    }

    static void callEvent(Event event) {
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /** One tick: move by the velocity (landing on a solid block), slow it, burn down, age. */
    void tick() {
        if (!velocity.isZero()) {
            double x = location.getX() + velocity.getX();
            double y = location.getY() + velocity.getY();
            double z = location.getZ() + velocity.getZ();
            if (velocity.getY() < 0) {
                for (int block = (int) Math.ceil(location.getY()) - 1; block >= Math.floor(y); block--) {
                    if (world.typeAt((int) Math.floor(x), block, (int) Math.floor(z)).isSolid()) {
                        y = block + 1;
                        velocity.setY(0);
                        break;
                    }
                }
            }
            location.setX(x);
            location.setY(y);
            location.setZ(z);
            velocity.multiply(0.8);
            if (velocity.lengthSquared() < 1.0E-6) {
                velocity.zero();
            }
        }
        if (fireTicks > 0) {
            fireTicks = isInWater() ? 0 : fireTicks - 1;
        }
        ticksLived++;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    /** The name given at spawn (a player's name), else the type's name in lower case. */
    @Override
    public String getName() {
        return name != null ? name : type.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public StandinWorld getWorld() {
        return world;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        velocity.checkFinite();
        this.velocity = velocity.clone();
    }

    @Override
    public double getHeight() {
        return switch (type) {
            case PLAYER -> 1.8;
            case ZOMBIE -> 1.95;
            case SKELETON -> 1.99;
            case COW -> 1.4;
            case ARROW -> 0.5;
            case ITEM, ENDER_PEARL -> 0.25;
            default -> 0;
        };
    }

    /** The block below the feet is solid and the feet are at its top. */
    @Override
    public boolean isOnGround() {
        double top = Math.round(location.getY());
        return Math.abs(location.getY() - top) < 1.0E-3
                && world.typeAt(location.getBlockX(), (int) top - 1, location.getBlockZ()).isSolid();
    }

    @Override
    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    @Override
    public boolean isInLava() {
        return location.getBlock().getType() == Material.LAVA;
    }

    @Override
    public boolean isValid() {
        return !removed && !isDead();
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public void remove() {
        removed = true;
        world.removeEntity(this);
    }

    /** Moves the entity there, keeping it in this world; false once removed. */
    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /** Paper's teleport with a cause; a player's fires PlayerTeleportEvent (see StandinPlayer). */
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        if (removed) {
            return false;
        }
        setLocationDirect(target);
        return true;
    }

    /** Puts the entity there (place, yaw and pitch in this world) without any event. */
    public void setLocationDirect(Location target) {
        location.setX(target.getX());
        location.setY(target.getY());
        location.setZ(target.getZ());
        location.setYaw(target.getYaw());
        location.setPitch(target.getPitch());
    }

    /** Other entities whose box meets this entity's box grown by x, y and z. */
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>(world.entitiesIn(location.getX() - 0.3 - x, location.getY() - y, location.getZ() - 0.3 - z,
                location.getX() + 0.3 + x, location.getY() + getHeight() + y, location.getZ() + 0.3 + z));
        found.remove(this);
        return found;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
        boolean inside = vehicle != null;
        vehicle = null;
        return inside;
    }

    /** Puts the entity into a vehicle (the console's mount, after VehicleEnterEvent). */
    public void setVehicle(Entity vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Entities other than players see no chat. */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public boolean hasPermission(String permission) {
        return ((StandinServer) Bukkit.getServer()).permits(permission, isOp());
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean op) {
        throw new UnsupportedOperationException("Cannot change operator status of an entity");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + " " + location + "}";
    }
}
