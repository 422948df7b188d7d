// Stand-in for Paper's API (org.bukkit.GameMode); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
