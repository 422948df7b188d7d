// Stand-in for Paper's API (org.bukkit.entity.Entity); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

/**
 * Extends only CommandSender and PersistentDataHolder here; Paper's Entity also extends
 * Metadatable and Nameable, among others.
 */
public interface Entity extends CommandSender, PersistentDataHolder {

    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    double getHeight();

    boolean isOnGround();

    boolean isInWater();

    boolean isInLava();

    boolean isValid();

    boolean isDead();

    void remove();

    boolean teleport(Location location);

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getFireTicks();

    void setFireTicks(int ticks);

    float getFallDistance();

    void setFallDistance(float distance);

    int getTicksLived();

    boolean isInsideVehicle();

    boolean leaveVehicle();

    void setGlowing(boolean glowing);

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setPersistent(boolean persistent);
}
