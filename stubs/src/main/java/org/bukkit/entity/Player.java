// Stand-in for Paper's API (org.bukkit.entity.Player); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.entity;

import io.papermc.paper.math.Position;
import java.net.InetSocketAddress;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Extends only HumanEntity and OfflinePlayer here; Paper's Player also extends Conversable and
 * PluginMessageRecipient, among others.
 */
public interface Player extends HumanEntity, OfflinePlayer {

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    void setSprinting(boolean sprinting);

    boolean isFlying();

    void setFlying(boolean flying);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    float getWalkSpeed();

    void setWalkSpeed(float speed);

    float getFlySpeed();

    void setFlySpeed(float speed);

    Input getCurrentInput();

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    void openBook(ItemStack book);

    void openVirtualSign(Position block, Side side);

    void sendBlockChange(Location location, BlockData block);

    void sendBlockUpdate(Location location, TileState tileState);

    InetSocketAddress getVirtualHost();

    void setResourcePack(UUID id, String url, byte[] hash, Component prompt, boolean force);
}
