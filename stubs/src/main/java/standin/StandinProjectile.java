// Stand-in server (not Minecraft): a projectile with its shooter: an arrow or an ender pearl.
package standin;

import java.util.Locale;
import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.projectiles.ProjectileSource;

public abstract class StandinProjectile extends StandinEntity implements Projectile {

    private final ProjectileSource shooter;
    Location landing;
    int flight;

    private StandinProjectile(StandinWorld world, EntityType type, ProjectileSource shooter, Location location) {
        super(world, type, null, location);
        this.shooter = shooter;
    }

    /** An arrow (an Arrow), not yet in the world. */
    public static StandinProjectile arrow(StandinWorld world, ProjectileSource shooter, Location location) {
        return new StandinArrow(world, shooter, location);
    }

    /** An ender pearl (an EnderPearl), not yet in the world. */
    public static StandinProjectile enderPearl(StandinWorld world, ProjectileSource shooter, Location location) {
        return new StandinEnderPearl(world, shooter, location);
    }

    /** Sends a pearl (already in the world) to land at to, flying 1.5 blocks a tick as a thrown pearl does. */
    void throwTo(Location to) {
        landing = to.clone();
        flight = Math.max(1, (int) Math.ceil(getLocation().distance(to) / 1.5));
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    private static final class StandinArrow extends StandinProjectile implements Arrow {

        private StandinArrow(StandinWorld world, ProjectileSource shooter, Location location) {
            super(world, EntityType.ARROW, shooter, location);
        }
    }

    private static final class StandinEnderPearl extends StandinProjectile implements EnderPearl {

        private StandinEnderPearl(StandinWorld world, ProjectileSource shooter, Location location) {
            super(world, EntityType.ENDER_PEARL, shooter, location);
        }

        @Override
        void tick() {
            super.tick();
            if (landing != null && --flight <= 0) {
                land();
            }
        }

        /** On landing the thrower is teleported there (cause ENDER_PEARL) and takes 5 damage from the pearl. */
        private void land() {
            Location to = landing;
            remove();
            if (!(getShooter() instanceof StandinPlayer player) || !player.isOnline()) {
                return;
            }
            StandinServer server = (StandinServer) org.bukkit.Bukkit.getServer();
            if (!player.teleport(to, TeleportCause.ENDER_PEARL)) {
                server.print("[" + player.getName() + "] pearl teleport cancelled");
                return;
            }
            double dealt = player.damage(5.0, this, DamageCause.FALL);
            server.print(String.format(Locale.ROOT, "[%s] pearl landed at %.2f %.2f %.2f, health %.2f", player.getName(),
                    to.getX(), to.getY(), to.getZ(), player.getHealth()) + (dealt < 0 ? " (pearl damage cancelled)" : ""));
        }
    }
}
