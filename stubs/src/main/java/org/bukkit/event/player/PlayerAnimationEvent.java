// Stand-in for Paper's API (org.bukkit.event.player.PlayerAnimationEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** An arm swing. */
public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;

    public PlayerAnimationEvent(Player player, PlayerAnimationType playerAnimationType) {
        super(player);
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
