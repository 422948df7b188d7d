// Stand-in for Paper's API (org.bukkit.inventory.ShapedRecipe); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A crafting recipe of up to 3 rows of up to 3 characters; each character names an ingredient. */
public class ShapedRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = {};
    private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        if (key == null || result == null || result.getType().isAir()) {
            throw new IllegalArgumentException("Recipe needs a key and a non-air result");
        }
        this.key = key;
        this.result = result.clone();
    }

    /** Sets the rows; a space is an empty slot. Ingredients of characters no longer used are dropped. */
    public ShapedRecipe shape(String... shape) {
        if (shape == null || shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes need 1 to 3 rows");
        }
        int width = shape[0].length();
        for (String row : shape) {
            if (row == null || row.isEmpty() || row.length() > 3 || row.length() != width) {
                throw new IllegalArgumentException("Crafting rows need 1 to 3 characters, all the same length");
            }
        }
        rows = shape.clone();
        Map<Character, ItemStack> kept = new LinkedHashMap<>();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                if (c != ' ') {
                    kept.put(c, ingredients.get(c));
                }
            }
        }
        ingredients.clear();
        ingredients.putAll(kept);
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        }
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    public String[] getShape() {
        return rows.clone();
    }

    /** Each shape character to a copy of its ingredient, or null where none is set yet. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> copy = new LinkedHashMap<>();
        ingredients.forEach((c, item) -> copy.put(c, item == null ? null : item.clone()));
        return copy;
    }
}
