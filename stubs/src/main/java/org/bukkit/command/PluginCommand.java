// Stand-in for Paper's API (org.bukkit.command.PluginCommand); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    /** Runs the executor; a false result sends the usage, as the server does. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled plugin gives false here, where Paper throws a CommandException.
        if (executor == null || !owner.isEnabled()) {
            return false;
        }
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return handled;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Without a completer this gives an empty list, where Paper then asks the executor and
        // finally offers online player names.
        List<String> completions = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return completions == null ? List.of() : completions;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
