// Stand-in server (not Minecraft): a block display entity.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EntityType;

/**
 * Stores a copy of the block data; unlike Paper, no client ever sees it.
 */
public class StandinBlockDisplay extends StandinDisplay implements BlockDisplay {

    private BlockData block = new StandinBlockData(Material.AIR);

    public StandinBlockDisplay(StandinWorld world, Location location) {
        super(world, EntityType.BLOCK_DISPLAY, location);
    }

    @Override
    public void setBlock(BlockData block) {
        this.block = block.clone();
    }
}
