// Stand-in for Paper's API (org.bukkit.World); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only a subset of Bukkit's World methods with no behaviour of its own; entity searches
 * and spawning work however the implementing class decides.
 */
public interface World {

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    int getMaxHeight();

    Entity getEntity(UUID id);

    List<Entity> getEntities();

    List<Player> getPlayers();

    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Collection<LivingEntity> getNearbyLivingEntities(Location location, double radius);

    Collection<LivingEntity> getNearbyLivingEntities(Location location, double x, double y, double z);

    <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> type, Location location, double radius);

    Item dropItemNaturally(Location location, ItemStack item);

    void strikeLightningEffect(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force);
}
