// Stand-in for Paper's API (org.bukkit.event.player.PlayerQuitEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player who, Component quitMessage) {
        super(who);
    }
}
