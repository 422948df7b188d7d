package left.relicsmp.ability;

/**
 * HUD order and slot aliases come from triggerOrder, not from declaration order. A new constant
 * must be added to every switch over this enum.
 */
public enum AbilityTrigger {
    SNEAK_RIGHT_CLICK,
    SNEAK_LEFT_CLICK,
    RIGHT_CLICK,
    SWAP_HANDS
}
