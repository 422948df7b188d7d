/*
 * Plays a cosmetic effect when an ability runs, chosen by ability id, and usually adds an accent
 * sound. The constructor registers play with the AbilityManager as an execution listener, so this
 * service never needs to be called directly once it is built. Each case calls one or two
 * AbilityVfx routines in the ability's colour pair. Only ids listed in the switch get anything:
 * unknown ids produce neither particles nor sound.
 */
package left.relicsmp.ability;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class AbilityVisualService {
    private final JavaPlugin plugin;

    /**
     * The AbilityManager is used only to register the listener and is not kept as a field.
     */
    public AbilityVisualService(JavaPlugin plugin, AbilityManager abilityManager) {
        this.plugin = plugin;
        abilityManager.addExecutionListener(this::play);
    }

    /**
     * Invoked by AbilityManager for each executed ability. The visuals and sound follow the same
     * id, so a new ability needs a case here to get either.
     */
    private void play(Player player, AbilityDefinition ability) {
        // The player's position is copied once at cast time, so sigils drawn at the feet stay
        // where the ability was used.
        Location feet = player.getLocation().clone();
        // Several cases swap the main and accent colours (for example blood_rush's helix or
        // thunderclap's sigil) to vary how the same routine looks.
        switch (ability.id()) {
            case "dash" -> {
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.LIGHT_GREEN, AbilityVfx.LIGHT_GREEN_ACCENT, 1.55, 4);
                AbilityVfx.wings(plugin, player, AbilityVfx.LIGHT_GREEN, AbilityVfx.LIGHT_GREEN_ACCENT);
            }
            case "overdrive" -> AbilityVfx.helix(plugin, player, AbilityVfx.LIGHT_GREEN, AbilityVfx.LIGHT_GREEN_ACCENT, 36, 0.80, 2.1);
            case "perfect_swing" -> AbilityVfx.slashFan(plugin, player, AbilityVfx.LIGHT_GREEN, AbilityVfx.LIGHT_GREEN_ACCENT);
            case "rift_step" -> {
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.PURPLE, AbilityVfx.PURPLE_ACCENT, 1.8, 5);
                AbilityVfx.helix(plugin, player, AbilityVfx.PURPLE, AbilityVfx.PURPLE_ACCENT, 14, 0.72, 1.9);
            }
            case "dimensional_drift" -> AbilityVfx.personalShield(plugin, player, AbilityVfx.PURPLE, AbilityVfx.PURPLE_ACCENT, 60, 1.2);
            case "void_pull" -> AbilityVfx.convergingRings(plugin, player, AbilityVfx.PURPLE, AbilityVfx.PURPLE_ACCENT, 18);
            case "world_gate" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.PURPLE, AbilityVfx.PURPLE_ACCENT, 1.2, 4);
            case "pain_mark" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.RED, AbilityVfx.RED_ACCENT, 1.45, 5);
            case "blood_rush" -> {
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.RED, AbilityVfx.RED_ACCENT, 1.8, 5);
                AbilityVfx.helix(plugin, player, AbilityVfx.RED_ACCENT, AbilityVfx.RED, 18, 0.65, 1.7);
            }
            case "crimson_rupture" -> AbilityVfx.helix(plugin, player, AbilityVfx.RED, AbilityVfx.RED_ACCENT, 18, 0.70, 1.8);
            case "last_word" -> {
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.RED, AbilityVfx.RED_ACCENT, 2.35, 7);
                AbilityVfx.personalShield(plugin, player, AbilityVfx.RED, AbilityVfx.RED_ACCENT, 36, 1.5);
            }
            case "fireslam" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.ORANGE, AbilityVfx.ORANGE_ACCENT, 2.6, 7);
            case "rocket_burst" -> {
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.ORANGE, AbilityVfx.ORANGE_ACCENT, 1.4, 4);
                AbilityVfx.renderRocketTrail(player);
            }
            case "flameguard" -> AbilityVfx.personalShield(plugin, player, AbilityVfx.ORANGE, AbilityVfx.ORANGE_ACCENT, 100, 1.4);
            case "benediction" -> {
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.WHITE, AbilityVfx.WHITE_ACCENT, 1.8, 5);
                AbilityVfx.wings(plugin, player, AbilityVfx.WHITE_ACCENT, AbilityVfx.WHITE);
            }
            case "sacred_arsenal" -> {
                AbilityVfx.slashFan(plugin, player, AbilityVfx.WHITE, AbilityVfx.WHITE_ACCENT);
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.WHITE, AbilityVfx.WHITE_ACCENT, 2.2, 6);
            }
            case "sanctuary_field" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.WHITE, AbilityVfx.WHITE_ACCENT, 6.0, 8);
            case "flight" -> AbilityVfx.wings(plugin, player, AbilityVfx.WHITE, AbilityVfx.WHITE_ACCENT);
            case "chain_lightning" -> AbilityVfx.helix(plugin, player, AbilityVfx.YELLOW, AbilityVfx.YELLOW_ACCENT, 12, 0.65, 1.8);
            case "thunderclap" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.YELLOW_ACCENT, AbilityVfx.YELLOW, 6.5, 7);
            case "stormcall" -> AbilityVfx.convergingRings(plugin, player, AbilityVfx.YELLOW_ACCENT, AbilityVfx.YELLOW, 30);
            case "thunder_cage" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.YELLOW, AbilityVfx.YELLOW_ACCENT, 4.0, 7);
            case "photon_lance" -> AbilityVfx.slashFan(plugin, player, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT);
            case "comet_rush" -> {
                AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, 1.7, 5);
                AbilityVfx.wings(plugin, player, AbilityVfx.SOLAR_ACCENT, AbilityVfx.SOLAR);
            }
            case "nova_burst" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.SOLAR_ACCENT, AbilityVfx.SOLAR, 7.0, 9);
            case "solar_ascension" -> {
                AbilityVfx.helix(plugin, player, AbilityVfx.SOLAR, AbilityVfx.SOLAR_ACCENT, 30, 0.90, 2.2);
                AbilityVfx.wings(plugin, player, AbilityVfx.SOLAR_ACCENT, AbilityVfx.SOLAR);
            }
            case "water_whip" -> AbilityVfx.slashFan(plugin, player, AbilityVfx.WATER, AbilityVfx.WATER_ACCENT);
            case "riptide_surge" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.WATER, AbilityVfx.WATER_ACCENT, 2.1, 5);
            case "tidal_prison" -> AbilityVfx.convergingRings(plugin, player, AbilityVfx.WATER, AbilityVfx.WATER_ACCENT, 20);
            case "maelstrom" -> AbilityVfx.expandingSigil(plugin, feet, AbilityVfx.WATER, AbilityVfx.WATER_ACCENT, 6.5, 9);
            // Returning here rather than breaking skips playAccentSound, so abilities without a
            // case stay fully silent.
            default -> {
                return;
            }
        }

        playAccentSound(player, ability.id());
    }

    /**
     * The sound is chosen by substrings of the id. For perfect_swing, "swing" matches, giving the
     * sweep sound at pitch 1.25. For stormcall, neither "blade" nor "swing" matches, giving the
     * anchor charge sound, and "storm" raises the pitch to 1.65.
     */
    private static void playAccentSound(Player player, String abilityId) {
        // These four ids get no accent sound at all. Because thunderclap returns here, its
        // "thunder" substring never reaches the pitch check below.
        if (abilityId.equals("dash") || abilityId.equals("rocket_burst") || abilityId.equals("rift_step") || abilityId.equals("thunderclap")) return;
        // The sound plays in the world at the player's current location, so nearby players hear it
        // too, at a fixed volume of 0.32.
        player.getWorld().playSound(player.getLocation(),
                abilityId.contains("blade") || abilityId.contains("swing") ? Sound.ENTITY_PLAYER_ATTACK_SWEEP : Sound.BLOCK_RESPAWN_ANCHOR_CHARGE,
                0.32f, abilityId.contains("storm") || abilityId.contains("thunder") ? 1.65f : 1.25f);
    }
}
