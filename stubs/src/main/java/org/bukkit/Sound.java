// Stand-in for Paper's API (org.bukkit.Sound); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

public interface Sound extends Keyed {

    Sound BLOCK_ANVIL_LAND = sound("block.anvil.land");
    Sound BLOCK_BEACON_ACTIVATE = sound("block.beacon.activate");
    Sound BLOCK_BEACON_POWER_SELECT = sound("block.beacon.power_select");
    Sound BLOCK_BUBBLE_COLUMN_WHIRLPOOL_AMBIENT = sound("block.bubble_column.whirlpool_ambient");
    Sound BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE = sound("block.bubble_column.whirlpool_inside");
    Sound BLOCK_DEEPSLATE_BREAK = sound("block.deepslate.break");
    Sound BLOCK_RESPAWN_ANCHOR_CHARGE = sound("block.respawn_anchor.charge");
    Sound BLOCK_RESPAWN_ANCHOR_DEPLETE = sound("block.respawn_anchor.deplete");
    Sound ENTITY_BREEZE_WIND_BURST = sound("entity.breeze.wind_burst");
    Sound ENTITY_ENDERMAN_TELEPORT = sound("entity.enderman.teleport");
    Sound ENTITY_FIREWORK_ROCKET_LAUNCH = sound("entity.firework_rocket.launch");
    Sound ENTITY_GENERIC_EXPLODE = sound("entity.generic.explode");
    Sound ENTITY_LIGHTNING_BOLT_IMPACT = sound("entity.lightning_bolt.impact");
    Sound ENTITY_LIGHTNING_BOLT_THUNDER = sound("entity.lightning_bolt.thunder");
    Sound ENTITY_PLAYER_ATTACK_SWEEP = sound("entity.player.attack.sweep");
    Sound ITEM_TOTEM_USE = sound("item.totem.use");
    Sound ITEM_TRIDENT_RIPTIDE_3 = sound("item.trident.riptide_3");
    Sound ITEM_TRIDENT_THROW = sound("item.trident.throw");

    /**
     * Each constant is a lambda built from its key alone, without Paper's registry lookup, so no
     * running server is needed; equality is by identity.
     */
    private static Sound sound(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
