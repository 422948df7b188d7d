// Stand-in server (not Minecraft): the anvil, smithing table and crafting grid as far as the console
// verbs anvil, smith, craft and recipes need them: each fires its prepare event and prints the result.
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
            super(player, new StandinInventory(null, 9, Component.text("Repair & Name")));
        }
    }
}
