/*
 * Builds and updates relic items by writing the tags that RelicItemData reads and by setting the
 * matching name, item model and lore. createRelic works on a clone, stamps all four tags with the
 * given player as owner, then applies the presentation. updateTier and refreshVisual act only on
 * items that already read as relics. Each change edits the item meta and is written back with
 * setItemMeta, because the meta returned by getItemMeta is a copy.
 */
package left.relicsmp.item;

import java.util.UUID;

import left.relicsmp.relic.RelicType;
import left.relicsmp.relic.Tier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class RelicItemService {
    private RelicItemService() {
    }

    public static ItemStack createRelic(ItemStack baseItem, Player owner, RelicType relicType, Tier tier) {
        // Cloning leaves the caller's base item unchanged.
        ItemStack relic = baseItem.clone();
        writeRelicData(relic, owner, relicType, tier);
        return relic;
    }

    public static void updateTier(ItemStack relic, Tier tier) {
        // Only the tier tag and the presentation change; the type and owner tags stay as they
        // were.
        RelicItemData.read(relic).ifPresent(data -> {
            ItemMeta meta = relic.getItemMeta();
            if (meta == null) {
                return;
            }

            PersistentDataContainer persistentData = meta.getPersistentDataContainer();
            persistentData.set(RelicItemData.tierKey(), PersistentDataType.INTEGER, tier.level());
            applyPresentation(meta, data.relicType(), tier);
            relic.setItemMeta(meta);
        });
    }

    public static void refreshVisual(ItemStack relic) {
        RelicItemData.read(relic).ifPresent(data -> {
            ItemMeta meta = relic.getItemMeta();
            if (meta == null) {
                return;
            }
            applyPresentation(meta, data.relicType(), data.tier());
            relic.setItemMeta(meta);
        });
    }

    private static void writeRelicData(ItemStack relic, Player owner, RelicType relicType, Tier tier) {
        ItemMeta meta = relic.getItemMeta();
        // A base item without metadata cannot hold the tags, so creation fails instead of
        // returning an untagged item.
        if (meta == null) {
            throw new IllegalArgumentException("The base item does not support item metadata.");
        }

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(RelicItemData.markerKey(), PersistentDataType.BYTE, (byte) 1);
        data.set(RelicItemData.typeKey(), PersistentDataType.STRING, relicType.id());
        data.set(RelicItemData.tierKey(), PersistentDataType.INTEGER, tier.level());
        data.set(RelicItemData.ownerKey(), PersistentDataType.STRING, owner.getUniqueId().toString());

        applyPresentation(meta, relicType, tier);
        relic.setItemMeta(meta);
    }

    /**
     * For tier 3 the name reads "<display name> Relic (Tier 3)" with italics turned off, and the
     * model key becomes relicsmp:relic_<id>_tier_3, so each type and tier pair points to its own
     * model.
     */
    private static void applyPresentation(ItemMeta meta, RelicType relicType, Tier tier) {
        meta.displayName(Component.text(relicType.displayName() + " Relic", NamedTextColor.LIGHT_PURPLE)
                .append(Component.text(" (Tier " + tier.level() + ")", NamedTextColor.GRAY))
                .decoration(TextDecoration.ITALIC, false));
        meta.setItemModel(new NamespacedKey("relicsmp", "relic_" + relicType.id() + "_tier_" + tier.level()));
        RelicLoreService.apply(meta, relicType, tier);
    }

    public static boolean isRelic(ItemStack item) {
        return RelicItemData.read(item).isPresent();
    }

    /**
     * A relic with no owner tag belongs to every player, and an item that is not a relic belongs
     * to nobody.
     */
    public static boolean belongsTo(ItemStack item, UUID playerId) {
        return RelicItemData.read(item)
                .map(data -> data.ownerId() == null || data.ownerId().equals(playerId))
                .orElse(false);
    }
}
