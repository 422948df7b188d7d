/*
 * Stores one relic type and tier per player in the player's persistent data container, under the
 * plugin keys relic_type and relic_tier. get rebuilds a PlayerRelicData only when both values are
 * present and recognized. set overwrites both values, and clear removes both.
 */
package left.relicsmp.player;

import java.util.Optional;

import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerRelicDataManager {
    private final NamespacedKey relicTypeKey;
    private final NamespacedKey tierKey;

    public PlayerRelicDataManager(JavaPlugin plugin) {
        this.relicTypeKey = new NamespacedKey(plugin, "relic_type");
        this.tierKey = new NamespacedKey(plugin, "relic_tier");
    }

    public Optional<PlayerRelicData> get(Player player) {
        PersistentDataContainer data = player.getPersistentDataContainer();
        String relicId = data.get(relicTypeKey, PersistentDataType.STRING);
        Integer tierLevel = data.get(tierKey, PersistentDataType.INTEGER);
        RelicType relicType = RelicType.fromId(relicId);
        Tier tier = tierLevel == null ? null : Tier.fromLevel(tierLevel);
        // A lone type, a lone tier or an unrecognized value yields empty, so partly written data
        // reads as no relic.
        if (relicType == null || tier == null) {
            return Optional.empty();
        }
        return Optional.of(new PlayerRelicData(relicType, tier));
    }

    public void set(Player player, PlayerRelicData data) {
        PersistentDataContainer container = player.getPersistentDataContainer();
        container.set(relicTypeKey, PersistentDataType.STRING, data.relicType().id());
        container.set(tierKey, PersistentDataType.INTEGER, data.tier().level());
    }

    /**
     * Goes through the PlayerRelicData constructor, so a null type or tier throws before anything
     * is written.
     */
    public void set(Player player, RelicType relicType, Tier tier) {
        set(player, new PlayerRelicData(relicType, tier));
    }

    public void clear(Player player) {
        PersistentDataContainer data = player.getPersistentDataContainer();
        data.remove(relicTypeKey);
        data.remove(tierKey);
    }
}
