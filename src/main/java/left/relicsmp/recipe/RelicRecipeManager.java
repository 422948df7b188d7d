/*
 * Builds three shaped crafting recipes whose results are special items made by the utility item
 * service, and adds them to the server. Calling registerRecipes runs the three registrations in
 * turn. Each recipe is keyed under this plugin's namespace with its own name, and each pairs a
 * grid of symbol rows with the material that each symbol stands for.
 */
package left.relicsmp.recipe;

import left.relicsmp.item.SpecialItemType;
import left.relicsmp.item.UtilityItemService;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public final class RelicRecipeManager {
    private final JavaPlugin plugin;

    public RelicRecipeManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerRecipes() {
        registerRelicChanger();
        registerAlphaUpgrader();
        registerBetaUpgrader();
    }

    private void registerRelicChanger() {
        ShapedRecipe recipe = new ShapedRecipe(
                new NamespacedKey(plugin, "relic_changer"),
                UtilityItemService.create(SpecialItemType.RELIC_CHANGER)
        );
        // Each string is one grid row: amethyst shards in the four corners, quartz on the four
        // edge centres and a firework star in the middle.
        recipe.shape("AQA", "QFQ", "AQA");
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        recipe.setIngredient('Q', Material.QUARTZ);
        recipe.setIngredient('F', Material.FIREWORK_STAR);
        plugin.getServer().addRecipe(recipe);
    }

    private void registerAlphaUpgrader() {
        ShapedRecipe recipe = new ShapedRecipe(
                new NamespacedKey(plugin, "relic_upgrader_alpha"),
                UtilityItemService.create(SpecialItemType.ALPHA_UPGRADER)
        );
        // The top row is three amethyst shards. Below it, diamonds flank the dune trim template in
        // the centre and the golden dandelion at bottom centre.
        recipe.shape("AAA", "DUD", "DGD");
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        recipe.setIngredient('D', Material.DIAMOND);
        recipe.setIngredient('U', Material.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE);
        recipe.setIngredient('G', Material.GOLDEN_DANDELION);
        plugin.getServer().addRecipe(recipe);
    }

    private void registerBetaUpgrader() {
        ShapedRecipe recipe = new ShapedRecipe(
                new NamespacedKey(plugin, "relic_upgrader_beta"),
                UtilityItemService.create(SpecialItemType.BETA_UPGRADER)
        );
        // Disc fragments fill the four corners. The ominous bottle and the netherite ingot sit
        // left and right of the netherite upgrade template in the centre.
        recipe.shape("DFD", "BON", "DHD");
        recipe.setIngredient('D', Material.DISC_FRAGMENT_5);
        recipe.setIngredient('F', Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE);
        recipe.setIngredient('B', Material.OMINOUS_BOTTLE);
        recipe.setIngredient('O', Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('H', Material.HEART_OF_THE_SEA);
        plugin.getServer().addRecipe(recipe);
    }
}
