// Stand-in server (not Minecraft): a flat world (stone below y 64, air above) with settable blocks,
// its entities in spawn order, and counts of the particles, sounds and lightning played in it.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class StandinWorld implements World {

    private record Pos(int x, int y, int z) {
    }

    private final String name;
    private final Map<Pos, Material> blocks = new HashMap<>();
    private final Map<UUID, StandinEntity> entities = new LinkedHashMap<>();
    private final Map<String, Integer> effects = new LinkedHashMap<>();

    public StandinWorld(String name) {
        this.name = name;
    }

    public void addEntity(StandinEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    public void removeEntity(StandinEntity entity) {
        entities.remove(entity.getUniqueId());
    }

    /** The entity with this player name or name given at spawn, any case, or null. */
    public StandinEntity entityNamed(String name) {
        return entities.values().stream().filter(entity -> entity.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** One tick for every entity: movement, fire, effects, age. */
    public void tick() {
        for (StandinEntity entity : List.copyOf(entities.values())) {
            if (entities.containsKey(entity.getUniqueId())) {
                entity.tick();
            }
        }
    }

    /** Counts of "particle NAME", "sound KEY" and "lightning" since the last call, then cleared. */
    public Map<String, Integer> takeEffects() {
        Map<String, Integer> taken = new LinkedHashMap<>(effects);
        effects.clear();
        return taken;
    }

    private void count(String effect) {
        effects.merge(effect, 1, Integer::sum);
    }

    Material typeAt(int x, int y, int z) {
        if (y < getMinHeight() || y >= getMaxHeight()) {
            return Material.AIR;
        }
        return blocks.getOrDefault(new Pos(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    void setTypeAt(int x, int y, int z, Material type) {
        if (y >= getMinHeight() && y < getMaxHeight()) {
            blocks.put(new Pos(x, y, z), type);
        }
    }

    /** Entities whose box (0.6 wide, their height tall, standing on their location) meets the given box. */
    List<StandinEntity> entitiesIn(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        List<StandinEntity> found = new ArrayList<>();
        for (StandinEntity entity : entities.values()) {
            Location at = entity.location;
            // Every entity gets the same 0.6-wide box here, while a real server tests each
            // entity's own bounding box.
            if (at.getX() - 0.3 < maxX && at.getX() + 0.3 > minX && at.getY() < maxY && at.getY() + entity.getHeight() > minY
                    && at.getZ() - 0.3 < maxZ && at.getZ() + 0.3 > minZ) {
                found.add(entity);
            }
        }
        return found;
    }

    private List<StandinEntity> around(Location location, double x, double y, double z) {
        return entitiesIn(location.getX() - x, location.getY() - y, location.getZ() - z,
                location.getX() + x, location.getY() + y, location.getZ() + z);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandinBlock(this, x, y, z);
    }

    @Override
    public int getMinHeight() {
        // The height range is fixed at -64 to 320 here, while a real world takes it from its
        // dimension.
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (StandinEntity entity : entities.values()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Spawns an item or block display; the function runs before it enters the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        StandinEntity entity;
        if (type == ItemDisplay.class) {
            entity = new StandinItemDisplay(this, location);
        } else if (type == BlockDisplay.class) {
            entity = new StandinBlockDisplay(this, location);
        } else {
            // Only item and block displays can be spawned here; any other type throws, whereas
            // Bukkit spawns any spawnable entity class.
            throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName());
        }
        T spawned = type.cast(entity);
        if (function != null) {
            function.accept(spawned);
        }
        addEntity(entity);
        return spawned;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return new ArrayList<>(around(location, x, y, z));
    }

    @Override
    public Collection<LivingEntity> getNearbyLivingEntities(Location location, double radius) {
        return getNearbyLivingEntities(location, radius, radius, radius);
    }

    @Override
    public Collection<LivingEntity> getNearbyLivingEntities(Location location, double x, double y, double z) {
        List<LivingEntity> found = new ArrayList<>();
        for (StandinEntity entity : around(location, x, y, z)) {
            if (entity instanceof LivingEntity living) {
                found.add(living);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> type, Location location, double radius) {
        List<T> found = new ArrayList<>();
        for (StandinEntity entity : around(location, radius, radius, radius)) {
            if (type.isInstance(entity)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StandinItem dropped = new StandinItem(this, location, item);
        addEntity(dropped);
        return dropped;
    }

    @Override
    public void strikeLightningEffect(Location location) {
        // Nothing is shown or sent to players; the strike is only counted.
        count("lightning");
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Volume and pitch are ignored, and no player hears anything; the sound is only counted
        // under its key.
        count("sound " + sound.getKey().getKey());
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null, false);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data, false);
    }

    /** Counts one particle call; like Paper, the data must fit the particle's data type. */
    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra, T data, boolean force) {
        Class<?> dataType = particle.getDataType();
        if (dataType == Void.class ? data != null : !dataType.isInstance(data)) {
            throw new IllegalArgumentException("data (" + (data == null ? null : data.getClass()) + ") should be " + dataType);
        }
        // Location, count, offsets, extra and force are ignored; only the particle name is
        // counted.
        count("particle " + particle.name());
    }

    @Override
    public String toString() {
        return "StandinWorld{" + name + "}";
    }
}
