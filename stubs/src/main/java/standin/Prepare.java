// Stand-in server (not Minecraft): the anvil, smithing table and crafting grid as far as the console
// verbs anvil, smith, craft and recipes need them: each fires its prepare event and prints the result.
// A 3x3 grid for craft is matched against the registered shaped recipes, and the result is taken.
package standin;

import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.view.AnvilView;

final class Prepare {

    private Prepare() {
    }

    /** An anvil whose result is the held item. */
    static void anvil(StandinServer server, StandinPlayer player) {
        AnvilView view = new Anvil(player);
        PrepareAnvilEvent event = new PrepareAnvilEvent(view, player.getInventory().getItemInMainHand().clone());
        server.getPluginManager().callEvent(event);
        result(server, player, "anvil", event.getResult());
    }

    static void smith(StandinServer server, StandinPlayer player, Material material) {
        PrepareSmithingEvent event = new PrepareSmithingEvent(new StandinInventoryView(player, null), new ItemStack(material));
        server.getPluginManager().callEvent(event);
        result(server, player, "smithing", event.getResult());
    }

    static void craft(StandinServer server, StandinPlayer player, Material material) {
        StandinInventoryView view = new StandinInventoryView(player, null);
        CraftingInventory grid = (CraftingInventory) view.getTopInventory();
        grid.setResult(new ItemStack(material));
        server.getPluginManager().callEvent(new PrepareItemCraftEvent(grid, view, false));
        result(server, player, "crafting", grid.getResult());
    }

    /**
     * A crafting table grid of 9 materials (null = empty, row by row): the registered shaped recipe
     * it matches gives the result, PrepareItemCraftEvent fires, and a result left is taken into the
     * inventory.
     */
    static void craft(StandinServer server, StandinPlayer player, Material[] grid) {
        StandinInventoryView view = new StandinInventoryView(player, null);
        CraftingInventory inventory = (CraftingInventory) view.getTopInventory();
        server.recipes().stream().filter(recipe -> recipe instanceof ShapedRecipe shaped && matches(shaped, grid)).findFirst()
                .ifPresent(recipe -> inventory.setResult(recipe.getResult()));
        server.getPluginManager().callEvent(new PrepareItemCraftEvent(inventory, view, false));
        ItemStack result = inventory.getResult();
        result(server, player, "crafting", result);
        if (result != null && !result.isEmpty()) {
            player.getInventory().addItem(result);
        }
    }

    /** Whether the shape, placed anywhere in the 3x3 grid, has each ingredient where the grid has it and nothing else. */
    private static boolean matches(ShapedRecipe recipe, Material[] grid) {
        String[] shape = recipe.getShape();
        java.util.Map<Character, ItemStack> ingredients = recipe.getIngredientMap();
        for (int top = 0; top + shape.length <= 3; top++) {
            for (int left = 0; left + shape[0].length() <= 3; left++) {
                boolean all = true;
                for (int cell = 0; cell < 9 && all; cell++) {
                    int row = cell / 3 - top;
                    int column = cell % 3 - left;
                    char symbol = row >= 0 && row < shape.length && column >= 0 && column < shape[0].length() ? shape[row].charAt(column) : ' ';
                    Material wanted = symbol == ' ' || ingredients.get(symbol) == null ? null : ingredients.get(symbol).getType();
                    all = wanted == grid[cell];
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void result(StandinServer server, StandinPlayer player, String station, ItemStack result) {
        server.print("[" + player.getName() + "] " + station + " result: " + Console.describe(result));
    }

    static String describe(Recipe recipe) {
        if (recipe instanceof ShapedRecipe shaped) {
            return shaped.getKey() + " shape " + String.join("/", shaped.getShape()) + " with "
                    + shaped.getIngredientMap().entrySet().stream()
                            .map(entry -> entry.getKey() + "=" + entry.getValue().getType())
                            .collect(Collectors.joining(" "))
                    + " -> " + Console.describe(shaped.getResult());
        }
        return recipe.toString();
    }

    private static final class Anvil extends StandinInventoryView implements AnvilView {

        private Anvil(StandinPlayer player) {
            super(player, new StandinInventory(9, Component.text("Repair & Name")));
        }
    }
}
