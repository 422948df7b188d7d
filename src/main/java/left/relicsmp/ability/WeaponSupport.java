package left.relicsmp.ability;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Abilities fire only with a melee weapon in the main hand.
 */
public final class WeaponSupport {
    private WeaponSupport() {
    }

    /**
     * Any sword or axe, the mace or the trident. "_AXE" does not match pickaxes, whose names end
     * in "_PICKAXE".
     */
    public static boolean isHoldingWeapon(Player player) {
        Material type = player.getInventory().getItemInMainHand().getType();
        String name = type.name();
        return name.endsWith("_SWORD") || name.endsWith("_AXE")
                || type == Material.MACE || type == Material.TRIDENT;
    }
}
