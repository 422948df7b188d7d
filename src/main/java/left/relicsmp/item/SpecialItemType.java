package left.relicsmp.item;

/**
 * The utility items. The id is stored on the item and names its model; the display name is the
 * item's name.
 */
public enum SpecialItemType {
    RELIC_CHANGER("relic_changer", "Relic Changer"),
    ALPHA_UPGRADER("upgrader_alpha", "Alpha Upgrader"),
    BETA_UPGRADER("upgrader_beta", "Beta Upgrader");

    private final String id;
    private final String displayName;

    SpecialItemType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }
}
