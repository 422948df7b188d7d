// Stand-in for Paper's API (io.papermc.paper.plugin.loader.PluginLoader); holds only what RelicSMP and the stand-in call. Not Paper's code.
package io.papermc.paper.plugin.loader;

public interface PluginLoader {

    void classloader(PluginClasspathBuilder classpathBuilder);
}
