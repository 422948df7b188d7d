/*
 * Creates and recognizes the plugin's special non-relic items, which are tagged with a marker byte
 * and a type id under two plugin-namespaced keys. initializeKeys must run first, because getType
 * returns empty while the keys are unset. create picks the material from the type, then tags and
 * decorates a fresh item. refreshVisual reapplies the name and model to an item that getType
 * recognizes.
 */
package left.relicsmp.item;

import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class UtilityItemService {
    private static NamespacedKey markerKey;
    private static NamespacedKey typeKey;

    private UtilityItemService() {
    }

    public static void initializeKeys(JavaPlugin plugin) {
        markerKey = new NamespacedKey(plugin, "special_item");
        typeKey = new NamespacedKey(plugin, "special_item_type");
    }

    public static ItemStack create(SpecialItemType type) {
        // The switch has no default and covers every SpecialItemType constant, so adding a
        // constant requires a new case here.
        Material material = switch (type) {
            case RELIC_CHANGER -> Material.FIREWORK_STAR;
            case ALPHA_UPGRADER -> Material.AMETHYST_SHARD;
            case BETA_UPGRADER -> Material.NETHERITE_INGOT;
        };
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            throw new IllegalStateException("Special items require item metadata.");
        }

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(markerKey, PersistentDataType.BYTE, (byte) 1);
        data.set(typeKey, PersistentDataType.STRING, type.id());
        applyPresentation(meta, type);
        item.setItemMeta(meta);
        return item;
    }

    public static void refreshVisual(ItemStack item) {
        getType(item).ifPresent(type -> {
            ItemMeta meta = item.getItemMeta();
            if (meta == null) {
                return;
            }
            applyPresentation(meta, type);
            item.setItemMeta(meta);
        });
    }

    private static void applyPresentation(ItemMeta meta, SpecialItemType type) {
        meta.displayName(Component.text(type.displayName(), NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false));
        // The model key is the type id under the relicsmp namespace, and the display name is gold
        // with italics off.
        meta.setItemModel(new NamespacedKey("relicsmp", type.id()));
    }

    public static Optional<SpecialItemType> getType(ItemStack item) {
        if (item == null || item.getType().isAir() || markerKey == null) {
            return Optional.empty();
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return Optional.empty();
        }

        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Only the marker's presence counts; its byte value is not checked.
        if (!data.has(markerKey, PersistentDataType.BYTE)) {
            return Optional.empty();
        }

        String id = data.get(typeKey, PersistentDataType.STRING);
        if (id == null) {
            return Optional.empty();
        }

        // A linear scan over the constants: a stored id that matches no constant gives empty, and
        // if two constants share an id, the first one wins.
        for (SpecialItemType type : SpecialItemType.values()) {
            if (type.id().equals(id)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
