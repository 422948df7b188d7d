// Stand-in for Paper's API (org.bukkit.event.entity.PlayerDeathEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player dies. The server drops getDrops(), clears the inventory and gives back
 * getItemsToKeep().
 */
public class PlayerDeathEvent extends EntityDeathEvent {

    private final List<ItemStack> itemsToKeep = new ArrayList<>();

    public PlayerDeathEvent(Player player, DamageSource damageSource, List<ItemStack> drops, int droppedExp,
            int newExp, int newTotalExp, int newLevel, Component deathMessage) {
        super(player, damageSource, drops, droppedExp);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public Player getPlayer() {
        return (Player) entity;
    }

    /** The mutable list of items the player keeps; an item kept must also leave getDrops(). */
    public List<ItemStack> getItemsToKeep() {
        return itemsToKeep;
    }
}
