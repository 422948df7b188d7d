// Stand-in server (not Minecraft): makes item metas and compares them by value.
package standin;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandinItemFactory implements ItemFactory {

    private static final ItemMeta EMPTY = new StandinItemMeta();

    @Override
    public ItemMeta getItemMeta(Material material) {
        Objects.requireNonNull(material, "material");
        // Every non-air material gets book-and-skull meta, unlike Bukkit's per-material kinds.
        return material.isAir() ? null : new StandinItemMeta();
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        return (meta1 == null ? EMPTY : meta1).equals(meta2 == null ? EMPTY : meta2);
    }
}
