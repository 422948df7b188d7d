// Stand-in for Paper's API (org.bukkit.command.ConsoleCommandSender); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
