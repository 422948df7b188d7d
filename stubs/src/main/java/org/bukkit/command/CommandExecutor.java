// Stand-in for Paper's API (org.bukkit.command.CommandExecutor); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
