// Stand-in for Paper's API (com.destroystokyo.paper.event.player.PlayerLaunchProjectileEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/** A player throws or shoots a projectile from an item; cancelling it removes the projectile. */
public class PlayerLaunchProjectileEvent extends PlayerEvent implements Cancellable {

    private final Projectile projectile;
    private boolean consumeItem = true;
    private boolean cancelled;

    public PlayerLaunchProjectileEvent(Player shooter, ItemStack itemStack, Projectile projectile) {
        super(shooter);
        this.projectile = projectile;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    /** Whether one item is used up by the launch (true unless changed). */
    public boolean shouldConsume() {
        return consumeItem;
    }

    public void setShouldConsume(boolean consumeItem) {
        this.consumeItem = consumeItem;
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
