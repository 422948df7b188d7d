// Stand-in for Paper's API (io.papermc.paper.event.packet.UncheckedSignChangeEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package io.papermc.paper.event.packet;

import io.papermc.paper.math.BlockPosition;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** A client sends sign text for a position not checked for a real sign (e.g. a virtual sign). */
public class UncheckedSignChangeEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;
    private final BlockPosition editedBlockPosition;
    private final List<Component> lines;

    public UncheckedSignChangeEvent(Player editor, BlockPosition editedBlockPosition, Side side,
            List<Component> lines) {
        super(editor);
        this.editedBlockPosition = editedBlockPosition;
        this.lines = lines;
    }

    public BlockPosition getEditedBlockPosition() {
        return editedBlockPosition;
    }

    public List<Component> lines() {
        return lines;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
