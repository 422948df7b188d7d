// Stand-in for Paper's API (org.bukkit.permissions.Permissible); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.permissions;

public interface Permissible {

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean op);
}
