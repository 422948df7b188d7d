// Stand-in server (not Minecraft): a projectile with its shooter: an arrow or an ender pearl.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public abstract class StandinProjectile extends StandinEntity implements Projectile {

    private ProjectileSource shooter;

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

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        shooter = source;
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
    }
}
