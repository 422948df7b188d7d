/*
 * Reads the relic tags that a relic item carries in its persistent data: a marker byte, a type id
 * string, a tier level integer and an optional owner UUID string. The four keys sit in static
 * fields that initializeKeys fills, and until it runs, read returns empty for every item. Other
 * classes fetch the same keys through the accessors, so the code that writes tags and the code
 * that reads them agree.
 */
package left.relicsmp.item;

import java.util.Optional;
import java.util.UUID;

import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public record RelicItemData(RelicType relicType, Tier tier, UUID ownerId) {
    private static NamespacedKey relicMarkerKey;
    private static NamespacedKey relicTypeKey;
    private static NamespacedKey relicTierKey;
    private static NamespacedKey relicOwnerKey;

    /**
     * Must run before any relic is read or written, and a later call replaces the keys for every
     * caller.
     */
    public static void initializeKeys(
            NamespacedKey markerKey,
            NamespacedKey typeKey,
            NamespacedKey tierKey,
            NamespacedKey ownerKey
    ) {
        relicMarkerKey = markerKey;
        relicTypeKey = typeKey;
        relicTierKey = tierKey;
        relicOwnerKey = ownerKey;
    }

    public static NamespacedKey markerKey() {
        return relicMarkerKey;
    }

    public static NamespacedKey typeKey() {
        return relicTypeKey;
    }

    public static NamespacedKey tierKey() {
        return relicTierKey;
    }

    public static NamespacedKey ownerKey() {
        return relicOwnerKey;
    }

    public static Optional<RelicItemData> read(ItemStack item) {
        if (item == null || item.getType().isAir() || relicMarkerKey == null) {
            return Optional.empty();
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return Optional.empty();
        }

        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Only the marker's presence is checked, not its byte value.
        if (!data.has(relicMarkerKey, PersistentDataType.BYTE)) {
            return Optional.empty();
        }

        String relicId = data.get(relicTypeKey, PersistentDataType.STRING);
        Integer tierLevel = data.get(relicTierKey, PersistentDataType.INTEGER);
        String owner = data.get(relicOwnerKey, PersistentDataType.STRING);
        // An item that has the marker but a missing or unrecognized type or tier yields empty
        // rather than partial data.
        RelicType relicType = RelicType.fromId(relicId);
        Tier tier = tierLevel == null ? null : Tier.fromLevel(tierLevel);
        if (relicType == null || tier == null) {
            return Optional.empty();
        }

        // A missing owner tag gives a relic with no owner, while an owner string that is not a
        // valid UUID rejects the whole item.
        UUID ownerId = null;
        if (owner != null) {
            try {
                ownerId = UUID.fromString(owner);
            } catch (IllegalArgumentException ignored) {
                return Optional.empty();
            }
        }

        return Optional.of(new RelicItemData(relicType, tier, ownerId));
    }
}
