/*
 * Maps each known ability id to a fixed one-character string used as that ability's HUD icon. The
 * match is exact and case-sensitive; any id not listed returns null, so callers must handle a
 * missing icon.
 */
package left.relicsmp.hud;

public final class AbilityIconRegistry {
    private AbilityIconRegistry() {
    }

    /**
     * Each code is written out rather than computed, and the sequence skips a range between
     * last_word and fireslam, so a new id needs its own entry. A null id throws, because a string
     * switch dereferences its value.
     */
    public static String glyph(String abilityId) {
        return switch (abilityId) {
            case "dash" -> "\ue101";
            case "overdrive" -> "\ue102";
            case "perfect_swing" -> "\ue103";
            case "fault_line" -> "\ue104";
            case "crushing_weight" -> "\ue105";
            case "core_collapse" -> "\ue106";
            case "absolute_foundation" -> "\ue107";
            case "rift_step" -> "\ue108";
            case "dimensional_drift" -> "\ue109";
            case "void_pull" -> "\ue10a";
            case "world_gate" -> "\ue10b";
            case "pain_mark" -> "\ue10c";
            case "blood_rush" -> "\ue10d";
            case "crimson_rupture" -> "\ue10e";
            case "last_word" -> "\ue10f";
            case "fireslam" -> "\ue114";
            case "rocket_burst" -> "\ue115";
            case "flameguard" -> "\ue116";
            case "benediction" -> "\ue117";
            case "sacred_arsenal" -> "\ue118";
            case "sanctuary_field" -> "\ue119";
            case "flight" -> "\ue11a";
            case "chain_lightning" -> "\ue11b";
            case "thunderclap" -> "\ue11c";
            case "stormcall" -> "\ue11d";
            case "thunder_cage" -> "\ue11e";
            case "photon_lance" -> "\ue11f";
            case "comet_rush" -> "\ue120";
            case "nova_burst" -> "\ue121";
            case "water_whip" -> "\ue122";
            case "riptide_surge" -> "\ue123";
            case "tidal_prison" -> "\ue124";
            case "maelstrom" -> "\ue125";
            case "charge" -> "\ue126";
            case "bedrock_layer" -> "\ue127";
            case "structural_fracture" -> "\ue128";
            case "solar_ascension" -> "\ue129";
            default -> null;
        };
    }
}
