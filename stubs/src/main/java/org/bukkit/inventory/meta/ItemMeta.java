// Stand-in for Paper's API (org.bukkit.inventory.meta.ItemMeta); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataHolder;

/** The extra data of an item: name, lore, model, enchantments and persistent data. */
public interface ItemMeta extends Cloneable, PersistentDataHolder {

    boolean hasDisplayName();

    /** The custom name, or null. */
    Component displayName();

    void displayName(Component displayName);

    /** A copy of the lore lines, or null. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasItemModel();

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    int getEnchantLevel(Enchantment enchantment);

    /** A copy of the enchantments and their levels. */
    Map<Enchantment, Integer> getEnchants();

    /** Returns true when the meta changed; beyond the maximum level only when ignoreLevelRestriction. */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    ItemMeta clone();
}
