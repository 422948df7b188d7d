// Stand-in for Paper's API (io.papermc.paper.event.player.PrePlayerAttackEntityEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package io.papermc.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * A player tries to attack an entity, before any damage logic. When willAttack is false the
 * event is cancelled and stays so.
 */
public class PrePlayerAttackEntityEvent extends PlayerEvent implements Cancellable {

    private final boolean willAttack;
    private boolean cancelled;

    public PrePlayerAttackEntityEvent(Player player, Entity attacked, boolean willAttack) {
        super(player);
        this.willAttack = willAttack;
        this.cancelled = !willAttack;
    }

    public boolean willAttack() {
        return willAttack;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        if (willAttack) {
            this.cancelled = cancel;
        }
    }
}
