// Stand-in server (not Minecraft): what a player has open, a container or the own 2x2 crafting grid above the player's inventory.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots as a client numbers them. With a container open: the container's slots, then
 * storage 9-35, then hotbar 0-8. The own view: crafting result 0 and grid 1-4, armour 5-8
 * (helmet to boots), storage 9-35, hotbar 36-44, off hand 45.
 */
public class StandinInventoryView implements InventoryView {

    private static final int[] STORAGE_THEN_HOTBAR = IntStream.concat(IntStream.range(9, 36), IntStream.range(0, 9)).toArray();
    private static final int[] HOTBAR_THEN_STORAGE_REVERSED = IntStream.concat(IntStream.iterate(8, i -> i >= 0, i -> i - 1),
            IntStream.iterate(35, i -> i >= 9, i -> i - 1)).toArray();

    private final HumanEntity player;
    private final StandinInventory top;
    private final boolean own;

    /** The view of a container, or with top null the player's own view over a 5-slot crafting grid. */
    public StandinInventoryView(StandinPlayer player, Inventory top) {
        this.player = player;
        this.own = top == null;
        this.top = own ? new Crafting() : (StandinInventory) top;
    }

    @Override
    public StandinInventory getTopInventory() {
        return top;
    }

    @Override
    public StandinInventory getBottomInventory() {
        return (StandinInventory) player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public Component title() {
        return top.title();
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        return getInventory(rawSlot).getItem(convertSlot(rawSlot));
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        // Unlike Bukkit, where raw slot -999 (outside) and -1 give a null inventory, and getItem
        // then gives null, every slot outside this view throws here.
        checkSlot(rawSlot);
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        checkSlot(rawSlot);
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        if (own) {
            return rawSlot < 9 ? 44 - rawSlot : rawSlot < 36 ? rawSlot : rawSlot < 45 ? rawSlot - 36 : StandinPlayerInventory.OFF_HAND;
        }
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    private int countSlots() {
        return own ? 46 : top.getSize() + 36;
    }

    private void checkSlot(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            throw new IllegalArgumentException("Raw slot " + rawSlot + " is not in this view (0-" + (countSlots() - 1) + ")");
        }
    }

    private SlotType slotType(int rawSlot) {
        if (own && rawSlot < 9) {
            return rawSlot == 0 ? SlotType.RESULT : rawSlot < 5 ? SlotType.CONTAINER : SlotType.ARMOR;
        }
        return rawSlot >= top.getSize() && convertSlot(rawSlot) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }

    /**
     * A click on a raw slot: fires InventoryClickEvent and, unless cancelled, applies it. LEFT
     * picks up, places, merges or swaps with the cursor; SHIFT_LEFT and SHIFT_RIGHT move the stack
     * to the other inventory; NUMBER_KEY swaps with hotbar slot hotbarButton (0-8); SWAP_OFFHAND
     * swaps with the off hand. False when the event was cancelled.
     */
    public boolean click(int rawSlot, ClickType click, int hotbarButton) {
        StandinInventory inventory = (StandinInventory) getInventory(rawSlot);
        int slot = convertSlot(rawSlot);
        ItemStack current = inventory.getItem(slot);
        ItemStack cursor = present(getCursor());
        StandinInventory bottom = getBottomInventory();
        int swapSlot = switch (click) {
            case NUMBER_KEY -> hotbarButton;
            case SWAP_OFFHAND -> StandinPlayerInventory.OFF_HAND;
            default -> -1;
        };
        if (click == ClickType.NUMBER_KEY && (hotbarButton < 0 || hotbarButton > 8)) {
            throw new IllegalArgumentException("A number key click needs a hotbar button 0-8");
        }
        InventoryAction action = switch (click) {
            // A similar cursor stack is always PLACE_ALL here, even when only part of it fits;
            // Paper reports PLACE_SOME in that case.
            case LEFT -> current == null ? (cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                    : cursor == null ? InventoryAction.PICKUP_ALL
                    : current.isSimilar(cursor) ? InventoryAction.PLACE_ALL : InventoryAction.SWAP_WITH_CURSOR;
            case SHIFT_LEFT, SHIFT_RIGHT -> current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case NUMBER_KEY, SWAP_OFFHAND -> current == null && bottom.getItem(swapSlot) == null
                    ? InventoryAction.NOTHING : InventoryAction.HOTBAR_SWAP;
            default -> throw new IllegalArgumentException("The stand-in does not apply " + click + " clicks");
        };
        InventoryClickEvent event = new InventoryClickEvent(this, slotType(rawSlot), rawSlot, click, action, swapSlot);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || action == InventoryAction.NOTHING) {
            return !event.isCancelled();
        }
        switch (click) {
            case LEFT -> leftClick(inventory, slot, current, cursor);
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                ItemStack moving = current.clone();
                if (inventory == top) {
                    moving.setAmount(bottom.add(moving, own ? STORAGE_THEN_HOTBAR : HOTBAR_THEN_STORAGE_REVERSED));
                } else if (!own) {
                    moving.setAmount(top.add(moving, IntStream.range(0, top.getSize()).toArray()));
                } else {
                    moving.setAmount(bottom.add(moving, slot < 9 ? IntStream.range(9, 36).toArray()
                            : slot < 36 ? IntStream.range(0, 9).toArray() : STORAGE_THEN_HOTBAR));
                }
                inventory.setItem(slot, moving);
            }
            default -> {
                ItemStack other = bottom.getItem(swapSlot);
                bottom.setItem(swapSlot, current);
                inventory.setItem(slot, other);
            }
        }
        return true;
    }

    private void leftClick(Inventory inventory, int slot, ItemStack current, ItemStack cursor) {
        if (cursor == null) {
            inventory.setItem(slot, null);
            player.setItemOnCursor(current);
        } else if (current != null && !current.isSimilar(cursor)) {
            inventory.setItem(slot, cursor);
            player.setItemOnCursor(current);
        } else {
            int present = current == null ? 0 : current.getAmount();
            int moved = Math.min(cursor.getAmount(), Math.min(cursor.getMaxStackSize(), 64) - present);
            ItemStack placed = cursor.clone();
            placed.setAmount(present + moved);
            inventory.setItem(slot, placed);
            cursor.setAmount(cursor.getAmount() - moved);
            player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
        }
    }

    /**
     * A drag of the cursor stack: newItems maps raw slots to what each will hold afterwards. Fires
     * InventoryDragEvent with the cursor left over and, unless cancelled, applies it. False when cancelled.
     */
    public boolean drag(Map<Integer, ItemStack> newItems) {
        ItemStack cursor = present(getCursor());
        if (cursor == null) {
            throw new IllegalArgumentException("Nothing on the cursor to drag");
        }
        int used = 0;
        for (Map.Entry<Integer, ItemStack> entry : newItems.entrySet()) {
            ItemStack before = getItem(entry.getKey());
            used += entry.getValue().getAmount() - (before != null && before.isSimilar(cursor) ? before.getAmount() : 0);
        }
        ItemStack newCursor = null;
        if (used < cursor.getAmount()) {
            newCursor = cursor.clone();
            newCursor.setAmount(cursor.getAmount() - used);
        }
        InventoryDragEvent event = new InventoryDragEvent(this, newCursor, cursor.clone(), false, new LinkedHashMap<>(newItems));
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            newItems.forEach((rawSlot, item) -> getInventory(rawSlot).setItem(convertSlot(rawSlot), item));
            player.setItemOnCursor(event.getCursor());
        }
        return !event.isCancelled();
    }

    /** A left drag over the raw slots: the cursor stack split evenly, skipping slots with other items. */
    public boolean drag(int... rawSlots) {
        ItemStack cursor = present(getCursor());
        if (cursor == null || rawSlots.length == 0 || cursor.getAmount() < rawSlots.length) {
            throw new IllegalArgumentException("A drag needs at least one item on the cursor per slot");
        }
        int each = cursor.getAmount() / rawSlots.length;
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int rawSlot : rawSlots) {
            ItemStack before = getItem(rawSlot);
            if (before == null || before.isSimilar(cursor)) {
                ItemStack item = cursor.clone();
                item.setAmount(Math.min((before == null ? 0 : before.getAmount()) + each, Math.min(cursor.getMaxStackSize(), 64)));
                newItems.put(rawSlot, item);
            }
        }
        return drag(newItems);
    }

    private static ItemStack present(ItemStack item) {
        return item == null || item.isEmpty() ? null : item;
    }

    /** The player's own crafting grid: result in slot 0, grid in 1-4. */
    private static final class Crafting extends StandinInventory implements CraftingInventory {

        /**
         * Unlike a Paper server, filling grid slots 1-4 computes no recipe, and taking slot 0 uses
         * up no ingredients; the result slot holds only what setResult or setItem put there.
         */
        Crafting() {
            super(5, Component.text("Crafting"), InventoryType.CRAFTING);
        }

        @Override
        public ItemStack getResult() {
            return getItem(0);
        }

        @Override
        public void setResult(ItemStack result) {
            setItem(0, result);
        }
    }
}
