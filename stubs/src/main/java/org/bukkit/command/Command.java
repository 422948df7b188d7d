// Stand-in for Paper's API (org.bukkit.command.Command); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private String usage = "";
    private String permission;

    protected Command(String name) {
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
