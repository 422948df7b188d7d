// Stand-in for Paper's API (org.bukkit.inventory.meta.BookMeta); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;

/** The meta of a written book. */
public interface BookMeta extends ItemMeta {

    Component title();

    BookMeta title(Component title);

    BookMeta author(Component author);

    /** A copy of the pages. */
    List<Component> pages();

    BookMeta pages(List<Component> pages);

    int getPageCount();

    void setGeneration(Generation generation);

    @Override
    BookMeta clone();

    enum Generation {
        ORIGINAL,
        COPY_OF_ORIGINAL,
        COPY_OF_COPY,
        TATTERED
    }
}
