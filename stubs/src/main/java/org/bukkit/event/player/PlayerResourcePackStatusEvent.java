// Stand-in for Paper's API (org.bukkit.event.player.PlayerResourcePackStatusEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.player;

import java.util.UUID;
import org.bukkit.entity.Player;

/** A client's answer about a resource pack it was sent. */
public class PlayerResourcePackStatusEvent extends PlayerEvent {

    private final UUID id;
    private final Status status;

    public PlayerResourcePackStatusEvent(Player who, UUID packId, Status resourcePackStatus) {
        super(who);
        this.id = packId;
        this.status = resourcePackStatus;
    }

    public UUID getID() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        SUCCESSFULLY_LOADED,
        DECLINED,
        FAILED_DOWNLOAD,
        ACCEPTED,
        DOWNLOADED,
        INVALID_URL,
        FAILED_RELOAD,
        DISCARDED
    }
}
