// Stand-in for Paper's API (org.bukkit.event.player.PlayerAnimationType); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING,
    OFF_ARM_SWING
}
