// Stand-in server (not Minecraft): block data (just the material) and the block states it creates,
// a sign state with two sides of four lines for *_SIGN materials.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public record StandinBlockData(Material material) implements BlockData {

    @Override
    public BlockState createBlockState() {
        return material.name().endsWith("_SIGN") ? new SignState() : new State();
    }

    @Override
    public StandinBlockData clone() {
        return new StandinBlockData(material);
    }

    /** A plain block state. */
    static class State implements BlockState {
    }

    /** A sign's state: front and back, four lines each, empty at first. */
    static final class SignState extends State implements Sign {

        private final Map<Side, SignSide> sides = new EnumMap<>(Side.class);

        SignState() {
            for (Side side : Side.values()) {
                List<Component> lines = new ArrayList<>(Collections.nCopies(4, Component.empty()));
                sides.put(side, new SignSide() {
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
