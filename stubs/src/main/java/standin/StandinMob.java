// Stand-in server (not Minecraft): a mob with a target; it does not move or attack on its own.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

public class StandinMob extends StandinLiving implements Mob {

    private LivingEntity target;

    public StandinMob(StandinWorld world, EntityType type, String name, Location location) {
        super(world, type, name, location);
    }

    @Override
    public LivingEntity getTarget() {
        return target;
    }

    /** Sets the target without an event, as Paper's setTarget does. */
    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
