package left.relicsmp;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

/**
 * Paper plugin loader; it leaves the classpath unchanged.
 */
class RelicSMPLoader implements PluginLoader {

    @Override
    public void classloader(PluginClasspathBuilder builder) {
        // No extra libraries are added to the classpath.
    }
}
