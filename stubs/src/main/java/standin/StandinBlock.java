// Stand-in server (not Minecraft): a block position in a stand-in world; its type lives in the world.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Block data here carries only the material, unlike Paper's, which also holds the block's state
 * properties.
 */
public record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {

    @Override
    public StandinWorld getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    @Override
    public BlockData getBlockData() {
        return new StandinBlockData(getType());
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public String toString() {
        return "Block{" + x + " " + y + " " + z + " " + getType() + "}";
    }
}
