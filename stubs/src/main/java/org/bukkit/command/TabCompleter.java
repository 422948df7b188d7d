// Stand-in for Paper's API (org.bukkit.command.TabCompleter); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
