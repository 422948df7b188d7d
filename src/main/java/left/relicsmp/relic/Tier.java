/*
 * Models the three relic tiers as levels 1 to 3, with a step up to the next tier and a lookup from
 * a numeric level.
 */
package left.relicsmp.relic;

/** The three relic tiers. */
public enum Tier {
    ONE(1),
    TWO(2),
    THREE(3);

    private final int level;

    Tier(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }

    /**
     * THREE yields null, so a null result means the tier is already the highest.
     */
    public Tier next() {
        return switch (this) {
            case ONE -> TWO;
            case TWO -> THREE;
            case THREE -> null;
        };
    }

    /**
     * Any level outside 1 to 3, such as 0 or 4, gives null rather than an exception.
     */
    public static Tier fromLevel(int level) {
        return switch (level) {
            case 1 -> ONE;
            case 2 -> TWO;
            case 3 -> THREE;
            default -> null;
        };
    }
}
