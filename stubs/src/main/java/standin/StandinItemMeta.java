// Stand-in server (not Minecraft): the meta of any item; one class serves as plain, book and skull meta.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Any meta passes instanceof BookMeta and SkullMeta here, whereas Bukkit's metas for other
 * materials pass neither.
 */
public final class StandinItemMeta implements BookMeta, SkullMeta {

    private Component displayName;
    private List<Component> lore;
    private NamespacedKey itemModel;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private StandinDataContainer data = new StandinDataContainer();
    private Component title;
    private Component author;
    private List<Component> pages = new ArrayList<>();
    private Generation generation;
    private OfflinePlayer owner;

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** Null or an empty list clears the lore. */
    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasItemModel() {
        return itemModel != null;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        Objects.requireNonNull(enchantment, "enchantment");
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    @Override
    public StandinDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public Component title() {
        return title;
    }

    @Override
    public StandinItemMeta title(Component title) {
        this.title = title;
        return this;
    }

    @Override
    public StandinItemMeta author(Component author) {
        this.author = author;
        return this;
    }

    @Override
    public List<Component> pages() {
        return new ArrayList<>(pages);
    }

    /** Null clears the pages. */
    @Override
    public StandinItemMeta pages(List<Component> pages) {
        this.pages = pages == null ? new ArrayList<>() : new ArrayList<>(pages);
        return this;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public void setGeneration(Generation generation) {
        this.generation = generation;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    /** A deep copy: the lists, enchantments and persistent data are the copy's own. */
    @Override
    public StandinItemMeta clone() {
        try {
            StandinItemMeta copy = (StandinItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            copy.pages = new ArrayList<>(pages);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandinItemMeta meta && Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore) && Objects.equals(itemModel, meta.itemModel)
                && enchants.equals(meta.enchants) && data.equals(meta.data) && Objects.equals(title, meta.title)
                && Objects.equals(author, meta.author) && pages.equals(meta.pages) && generation == meta.generation
                && Objects.equals(ownerId(), meta.ownerId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, itemModel, enchants, data, title, author, pages, generation, ownerId());
    }

    private Object ownerId() {
        return owner == null ? null : owner.getUniqueId();
    }

    /**
     * A short listing of only the fields that are set, unlike Bukkit, whose meta text is its
     * serialized map.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("meta{");
        if (displayName != null) {
            text.append(" name=").append(Text.plain(displayName));
        }
        if (lore != null) {
            text.append(" lore=").append(lore.stream().map(Text::plain).toList());
        }
        if (itemModel != null) {
            text.append(" model=").append(itemModel);
        }
        if (!enchants.isEmpty()) {
            text.append(" enchants=").append(enchants);
        }
        if (!data.isEmpty()) {
            text.append(" data={").append(data).append('}');
        }
        if (title != null) {
            text.append(" book=").append(Text.plain(title)).append(" (").append(pages.size()).append(" pages)");
        }
        if (owner != null) {
            text.append(" owner=").append(owner.getName());
        }
        return text.append(" }").toString();
    }
}
