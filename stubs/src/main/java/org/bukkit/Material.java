// Stand-in for Paper's API (org.bukkit.Material); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

/**
 * Only the constants listed here exist, so valueOf and matchMaterial fail for any other material
 * that Bukkit's Material knows.
 */
public enum Material implements Keyed {
    STONE(Kind.SOLID, 64),
    DIRT(Kind.SOLID, 64),
    GRASS_BLOCK(Kind.SOLID, 64),
    COBBLESTONE(Kind.SOLID, 64),
    OAK_PLANKS(Kind.SOLID, 64),
    OAK_LOG(Kind.SOLID, 64),
    GLASS(Kind.SOLID, 64),
    OBSIDIAN(Kind.SOLID, 64),
    BEDROCK(Kind.SOLID, 64),
    END_PORTAL_FRAME(Kind.SOLID, 64),
    CHEST(Kind.SOLID, 64),
    CRAFTING_TABLE(Kind.SOLID, 64),
    SAND(Kind.SOLID, 64),
    DEEPSLATE(Kind.SOLID, 64),
    AIR(Kind.AIR, 64),
    CAVE_AIR(Kind.AIR, 64),
    WATER(Kind.BLOCK, 64),
    LAVA(Kind.BLOCK, 64),
    OAK_SIGN(Kind.BLOCK, 16),
    SHORT_GRASS(Kind.BLOCK, 64),
    TORCH(Kind.BLOCK, 64),
    GOLDEN_DANDELION(Kind.BLOCK, 64),
    ENDER_PEARL(Kind.ITEM, 16),
    WRITTEN_BOOK(Kind.ITEM, 16),
    PLAYER_HEAD(Kind.ITEM, 64),
    SHIELD(Kind.ITEM, 1),
    MACE(Kind.ITEM, 1),
    TRIDENT(Kind.ITEM, 1),
    BOW(Kind.ITEM, 1),
    ELYTRA(Kind.ITEM, 1),
    TOTEM_OF_UNDYING(Kind.ITEM, 1),
    AMETHYST_SHARD(Kind.ITEM, 64),
    DIAMOND(Kind.ITEM, 64),
    DISC_FRAGMENT_5(Kind.ITEM, 64),
    DUNE_ARMOR_TRIM_SMITHING_TEMPLATE(Kind.ITEM, 64),
    ENCHANTED_GOLDEN_APPLE(Kind.ITEM, 64),
    GOLDEN_APPLE(Kind.ITEM, 64),
    FIREWORK_STAR(Kind.ITEM, 64),
    FLOW_ARMOR_TRIM_SMITHING_TEMPLATE(Kind.ITEM, 64),
    HEART_OF_THE_SEA(Kind.ITEM, 64),
    NETHERITE_INGOT(Kind.ITEM, 64),
    NETHERITE_UPGRADE_SMITHING_TEMPLATE(Kind.ITEM, 64),
    NETHER_STAR(Kind.ITEM, 64),
    OMINOUS_BOTTLE(Kind.ITEM, 64),
    QUARTZ(Kind.ITEM, 64),
    ARROW(Kind.ITEM, 64),
    BOOK(Kind.ITEM, 64),
    STICK(Kind.ITEM, 64),
    IRON_INGOT(Kind.ITEM, 64),
    GOLD_INGOT(Kind.ITEM, 64),
    BREAD(Kind.ITEM, 64),
    COOKED_BEEF(Kind.ITEM, 64),
    WOODEN_SWORD(Kind.ITEM, 1),
    WOODEN_AXE(Kind.ITEM, 1),
    WOODEN_PICKAXE(Kind.ITEM, 1),
    WOODEN_SHOVEL(Kind.ITEM, 1),
    STONE_SWORD(Kind.ITEM, 1),
    STONE_AXE(Kind.ITEM, 1),
    STONE_PICKAXE(Kind.ITEM, 1),
    STONE_SHOVEL(Kind.ITEM, 1),
    IRON_SWORD(Kind.ITEM, 1),
    IRON_AXE(Kind.ITEM, 1),
    IRON_PICKAXE(Kind.ITEM, 1),
    IRON_SHOVEL(Kind.ITEM, 1),
    GOLDEN_SWORD(Kind.ITEM, 1),
    GOLDEN_AXE(Kind.ITEM, 1),
    GOLDEN_PICKAXE(Kind.ITEM, 1),
    GOLDEN_SHOVEL(Kind.ITEM, 1),
    DIAMOND_SWORD(Kind.ITEM, 1),
    DIAMOND_AXE(Kind.ITEM, 1),
    DIAMOND_PICKAXE(Kind.ITEM, 1),
    DIAMOND_SHOVEL(Kind.ITEM, 1),
    NETHERITE_SWORD(Kind.ITEM, 1),
    NETHERITE_AXE(Kind.ITEM, 1),
    NETHERITE_PICKAXE(Kind.ITEM, 1),
    NETHERITE_SHOVEL(Kind.ITEM, 1),
    IRON_HELMET(Kind.ITEM, 1),
    IRON_CHESTPLATE(Kind.ITEM, 1),
    IRON_LEGGINGS(Kind.ITEM, 1),
    IRON_BOOTS(Kind.ITEM, 1),
    DIAMOND_HELMET(Kind.ITEM, 1),
    DIAMOND_CHESTPLATE(Kind.ITEM, 1),
    DIAMOND_LEGGINGS(Kind.ITEM, 1),
    DIAMOND_BOOTS(Kind.ITEM, 1),
    NETHERITE_HELMET(Kind.ITEM, 1),
    NETHERITE_CHESTPLATE(Kind.ITEM, 1),
    NETHERITE_LEGGINGS(Kind.ITEM, 1),
    NETHERITE_BOOTS(Kind.ITEM, 1);

    private enum Kind { AIR, BLOCK, SOLID, ITEM }

    private final Kind kind;
    private final int maxStackSize;

    Material(Kind kind, int maxStackSize) {
        this.kind = kind;
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isSolid() {
        return kind == Kind.SOLID;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    /** The constant of this name, case and a minecraft: prefix ignored, else null. */
    public static Material matchMaterial(String name) {
        try {
            // Drops MINECRAFT: wherever it appears and leaves spaces alone, whereas Bukkit strips
            // only a leading prefix and turns whitespace into underscores. A null name gives
            // NullPointerException here, not Bukkit's IllegalArgumentException.
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
