// Stand-in for Paper's API (org.bukkit.Color); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

/**
 * Keeps no alpha, unlike Bukkit's Color; equality here compares only red, green and blue.
 */
public final class Color {

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour component out of range");
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color color && color.asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB();
    }
}
