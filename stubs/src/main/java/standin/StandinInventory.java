// Stand-in server (not Minecraft): an inventory of numbered slots, as a container or the base of the player's.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.IntStream;
import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Slots hold private copies of what is set, and getItem hands out the stored stack itself, so a
 * change to its amount or meta shows in the inventory, as Paper's item mirrors do. An empty slot
 * reads as null.
 */
public class StandinInventory implements Inventory {

    private final Component title;
    private final InventoryType type;
    private final ItemStack[] slots;

    /** A chest-like container, as Bukkit.createInventory makes: 9 to 54 slots, a multiple of 9. */
    public StandinInventory(int size, Component title) {
        this(size, title, InventoryType.CHEST);
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
    }

    StandinInventory(int size, Component title, InventoryType type) {
        this.title = title;
        this.type = type;
        this.slots = new ItemStack[size];
    }

    public Component title() {
        return title;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        if (item != null && item.isEmpty()) {
            slots[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    /** Fills similar stacks below their maximum first, then empty storage slots in order. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int left = add(items[i], IntStream.range(0, storageSize()).toArray());
            if (left > 0) {
                ItemStack leftover = items[i].clone();
                leftover.setAmount(left);
                leftovers.put(i, leftover);
            }
        }
        return leftovers;
    }

    /** Puts the stack into the slots in that order, similar stacks first; returns the amount that did not fit. */
    int add(ItemStack item, int... order) {
        int left = item.getAmount();
        int max = Math.min(item.getMaxStackSize(), 64);
        for (int slot : order) {
            ItemStack present = getItem(slot);
            if (left > 0 && present != null && present.isSimilar(item) && present.getAmount() < max) {
                int moved = Math.min(left, max - present.getAmount());
                present.setAmount(present.getAmount() + moved);
                left -= moved;
            }
        }
        for (int slot : order) {
            if (left > 0 && getItem(slot) == null) {
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(left, max));
                setItem(slot, placed);
                left -= placed.getAmount();
            }
        }
        return left;
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) {
            if (getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public ItemStack[] getContents() {
        return range(0, slots.length);
    }

    /** Sets every slot; an array shorter than the inventory empties the rest. */
    @Override
    public void setContents(ItemStack[] items) {
        setRange(0, slots.length, items);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return range(0, storageSize());
    }

    @Override
    public void setStorageContents(ItemStack[] items) {
        setRange(0, storageSize(), items);
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The slots that count as storage for addItem, firstEmpty and storage contents. */
    int storageSize() {
        return slots.length;
    }

    ItemStack[] range(int from, int length) {
        ItemStack[] items = new ItemStack[length];
        for (int i = 0; i < length; i++) {
            items[i] = getItem(from + i);
        }
        return items;
    }

    void setRange(int from, int length, ItemStack[] items) {
        if (items.length > length) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + length + " or less");
        }
        for (int i = 0; i < length; i++) {
            setItem(from + i, i < items.length ? items[i] : null);
        }
    }
}
