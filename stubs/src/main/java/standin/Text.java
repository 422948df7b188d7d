// Stand-in server (not Minecraft): turns chat components into the plain lines the console prints.
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.ChatColor;

public final class Text {

    private Text() {
    }

    /** The component's plain text with legacy colour codes stripped. */
    public static String plain(Component component) {
        return component == null ? "" : ChatColor.stripColor(PlainTextComponentSerializer.plainText().serialize(component));
    }

    /** Every character outside printable ASCII as \\uXXXX, so glyphs stay readable in a log. */
    public static String escaped(String text) {
        StringBuilder builder = new StringBuilder();
        for (char character : text.toCharArray()) {
            if (character > 126) {
                builder.append(String.format("\\u%04X", (int) character));
            } else {
                builder.append(character);
            }
        }
        return builder.toString();
    }
}
