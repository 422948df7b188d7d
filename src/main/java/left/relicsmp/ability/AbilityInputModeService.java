/*
 * Stores each player's choice of vanilla ability inputs as a byte in their persistent data, which
 * the input listener checks before reading clicks.
 */
package left.relicsmp.ability;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class AbilityInputModeService {

    private final NamespacedKey vanillaInputsKey;

    public AbilityInputModeService(JavaPlugin plugin) {
        this.vanillaInputsKey = new NamespacedKey(plugin, "vanilla_ability_inputs");
    }

    public boolean usesVanillaInputs(Player player) {
        Byte value = player.getPersistentDataContainer().get(vanillaInputsKey, PersistentDataType.BYTE);
        // An unset value counts as enabled, and so does any non-zero byte, so only an explicit 0
        // turns vanilla inputs off.
        return value == null || value != (byte) 0;
    }

    public void setVanillaInputs(Player player, boolean enabled) {
        player.getPersistentDataContainer().set(vanillaInputsKey, PersistentDataType.BYTE, enabled ? (byte) 1 : (byte) 0);
    }
}
