// Stand-in server (not Minecraft): block data (just the material) and the block states it creates,
// a sign state with two sides of four lines for *_SIGN materials.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public record StandinBlockData(Material material) implements BlockData {

    @Override
    public Material getMaterial() {
        return material;
    }

    /** A state not placed in any world, as Paper's is: its location is 0 0 0 without a world. */
    @Override
    public BlockState createBlockState() {
        return material.name().endsWith("_SIGN") ? new SignState(material) : new State(material);
    }

    @Override
    public StandinBlockData clone() {
        return new StandinBlockData(material);
    }

    /** A plain block state. */
    static class State implements BlockState {

        private final Material type;

        State(Material type) {
            this.type = type;
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public Location getLocation() {
            return new Location(null, 0, 0, 0);
        }
    }

    /** A sign's state: front and back, four lines each, empty at first. */
    static final class SignState extends State implements Sign {

        private final Map<Side, SignSide> sides = new EnumMap<>(Side.class);

        SignState(Material type) {
            super(type);
            for (Side side : Side.values()) {
                List<Component> lines = new ArrayList<>(Collections.nCopies(4, Component.empty()));
                sides.put(side, new SignSide() {
                    @Override
                    public List<Component> lines() {
                        return Collections.unmodifiableList(lines);
                    }

                    @Override
                    public void line(int index, Component line) {
                        lines.set(index, line);
                    }
                });
            }
        }

        @Override
        public SignSide getSide(Side side) {
            return sides.get(side);
        }
    }
}
