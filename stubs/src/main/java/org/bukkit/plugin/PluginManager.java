// Stand-in for Paper's API (org.bukkit.plugin.PluginManager); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
