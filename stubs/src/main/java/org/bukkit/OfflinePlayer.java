// Stand-in for Paper's API (org.bukkit.OfflinePlayer); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
