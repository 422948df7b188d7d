// Stand-in server (not Minecraft): an item display entity.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class StandinItemDisplay extends StandinDisplay implements ItemDisplay {

    private ItemStack item = new ItemStack(Material.AIR);

    public StandinItemDisplay(StandinWorld world, Location location) {
        super(world, EntityType.ITEM_DISPLAY, location);
    }

    @Override

    public void setItemStack(ItemStack item) {
        this.item = item == null ? new ItemStack(Material.AIR) : item.clone();
    }
}
