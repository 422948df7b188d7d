// Stand-in server (not Minecraft): a hostile mob (zombie, skeleton).
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;

public class StandinMonster extends StandinMob implements Monster {

    public StandinMonster(StandinWorld world, EntityType type, String name, Location location) {
        super(world, type, name, location);
    }
}
