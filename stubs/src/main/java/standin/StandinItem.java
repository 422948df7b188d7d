// Stand-in server (not Minecraft): a dropped item stack lying in the world.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandinItem extends StandinEntity implements Item {

    private ItemStack stack;

    public StandinItem(StandinWorld world, Location location, ItemStack stack) {
        super(world, EntityType.ITEM, null, location);
        this.stack = stack.clone();
    }

    /** The lying stack itself, as Paper's mirror is: changes to it change the item. */
    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }
}
