// Stand-in server (not Minecraft): a player's inventory: hotbar 0-8, storage 9-35, armour 36-39, off hand 40.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Storage (addItem, firstEmpty, storage contents) is slots 0-35, hotbar first. Hands and armour read as air when empty. */
public final class StandinPlayerInventory extends StandinInventory implements PlayerInventory {

    static final int OFF_HAND = 40;
    private int heldSlot;

    public StandinPlayerInventory(StandinPlayer player) {
        // The player argument is not kept, so nothing here ties this inventory to its player,
        // while in Bukkit a player inventory's holder is its player.
        super(41, Component.text("Inventory"), InventoryType.PLAYER);
    }

    @Override
    int storageSize() {
        return 36;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldSlot));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return range(36, 4);
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        setRange(36, 4, items);
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return orAir(getItem(index(slot)));
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(index(slot), item);
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> heldSlot;
            case OFF_HAND -> OFF_HAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
