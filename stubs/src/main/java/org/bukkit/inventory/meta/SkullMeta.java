// Stand-in for Paper's API (org.bukkit.inventory.meta.SkullMeta); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** The meta of a player head. */
public interface SkullMeta extends ItemMeta {

    boolean setOwningPlayer(OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
