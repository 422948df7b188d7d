/*
 * Tags players as in combat for a set time when one player damages another, directly or with a
 * projectile. While tagged, players cannot use configured items, throw or teleport by ender pearl,
 * start gliding, or run configured commands. Tags are expiry timestamps in combatUntil: tag writes
 * them, and the handlers, isInCombat and hudStatus read them. A repeating task and isInCombat both
 * drop expired entries, and death clears a tag. Allies can be exempt through AllyManager. Settings
 * are read from the plugin config at each use, so changed values apply from the next event.
 */
package left.relicsmp.combat;

import com.destroystokyo.paper.event.player.PlayerLaunchProjectileEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ally.AllyManager;
import left.relicsmp.i18n.TranslationService;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;

public final class CombatManager implements Listener {
    private final JavaPlugin plugin;
    private final AllyManager allyManager;
    /**
     * Player UUID to tag expiry in epoch milliseconds. A missing entry means the player is not
     * tagged.
     */
    private final Map<UUID, Long> combatUntil = new HashMap<>();

    public CombatManager(JavaPlugin plugin, AllyManager allyManager) {
        this.plugin = plugin;
        this.allyManager = allyManager;

        // Purges expired tags every 20 ticks, the first run coming 20 ticks after construction.
        plugin.getServer().getScheduler().runTaskTimer(plugin,
                () -> combatUntil.values().removeIf(expiration -> expiration <= System.currentTimeMillis()),
                20L, 20L);
    }

    /**
     * MONITOR with ignoreCancelled means only damage still standing after other handlers tags
     * anyone. A final damage of zero, such as a fully blocked hit, tags no one.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        if (!plugin.getConfig().getBoolean("combat.enabled", true) || !(event.getEntity() instanceof Player defender)
                || event.getFinalDamage() <= 0.0) return;

        // A projectile's player shooter counts as the attacker, so an arrow hit tags both players.
        Player attacker = resolveAttacker(event);
        // Hitting yourself, for example with your own arrow, gives no tag.
        if (attacker == null || attacker.equals(defender)) return;
        if (plugin.getConfig().getBoolean("combat.ignore-allies", true)
                && allyManager.isAlly(attacker.getUniqueId(), defender.getUniqueId())) {
            return;
        }
        // Both players get a fresh full duration, which lengthens any tag they already had.
        tag(attacker);
        tag(defender);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockedItem(PlayerInteractEvent event) {
        // getItem is null for an empty hand. The combat check runs first, so untagged players
        // never reach the config lookup.
        if (!isInCombat(event.getPlayer()) || event.getItem() == null) return;
        Material material = event.getItem().getType();
        if (!isBlockedItem(material)) return;

        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onProjectileLaunch(PlayerLaunchProjectileEvent event) {
        if (!(event.getProjectile() instanceof EnderPearl) || !isInCombat(event.getPlayer())
                || !isBlockedItem(Material.ENDER_PEARL)) {
            return;
        }
        // Cancelling the launch alone would still use up the pearl. setShouldConsume(false) leaves
        // it in the inventory.
        event.setShouldConsume(false);
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPearlTeleport(PlayerTeleportEvent event) {
        // Also stops pearls thrown before the tag that land after it.
        if (event.getCause() != PlayerTeleportEvent.TeleportCause.ENDER_PEARL || !isInCombat(event.getPlayer())
                || !isBlockedItem(Material.ENDER_PEARL)) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onGlide(EntityToggleGlideEvent event) {
        // Only starting to glide is blocked. Stopping is allowed, and tag() stops a glide already
        // in progress.
        if (!(event.getEntity() instanceof Player player) || !event.isGliding()
                || !plugin.getConfig().getBoolean("combat.restrictions.elytra", true)
                || !isInCombat(player)) {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!isInCombat(event.getPlayer())) return;

        // Example: "/Spawn home" gives raw "Spawn home" and command "spawn". A config entry
        // "/SPAWN" normalises to "spawn" and matches.
        String raw = event.getMessage().startsWith("/") ? event.getMessage().substring(1) : event.getMessage();
        String command = raw.split(" ", 2)[0].toLowerCase(Locale.ROOT);
        boolean blocked = plugin.getConfig().getStringList("combat.restrictions.blocked-commands").stream()
                .map(entry -> entry.startsWith("/") ? entry.substring(1) : entry)
                .map(entry -> entry.toLowerCase(Locale.ROOT))
                .anyMatch(command::equals);
        if (blocked) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Clearing on death means the respawned player starts untagged.
        combatUntil.remove(event.getPlayer().getUniqueId());
    }

    public boolean isInCombat(Player player) {
        // While combat is disabled nobody counts as tagged, even if entries remain.
        if (!plugin.getConfig().getBoolean("combat.enabled", true)) return false;
        long now = System.currentTimeMillis();
        long expiration = combatUntil.getOrDefault(player.getUniqueId(), 0L);
        // Expired entries are removed here as soon as they are seen, besides the timer purge.
        if (expiration <= now) {
            combatUntil.remove(player.getUniqueId());
            return false;
        }
        return true;
    }

    public String hudStatus(Player player) {
        if (!isInCombat(player)) return null;
        // The entry is present because isInCombat just found a future expiry for it.
        long remaining = combatUntil.get(player.getUniqueId()) - System.currentTimeMillis();
        // Rounds up to whole seconds: 14001 ms gives 15 and 1 ms gives 1. The floor of 1 covers
        // time running out between the two clock reads.
        long seconds = Math.max(1L, (remaining + 999L) / 1000L);
        return ChatColor.DARK_RED + TranslationService.text(player, "hud.combat") + " "
                + ChatColor.RED + AbilityManager.formatSeconds(seconds);
    }

    private void tag(Player player) {
        // Config seconds are turned into milliseconds and rounded. Zero or a negative value
        // disables tagging and leaves the map untouched.
        long duration = Math.max(0L, Math.round(
                plugin.getConfig().getDouble("combat.tag-duration-seconds", 15.0) * 1000.0));
        if (duration <= 0L) return;
        combatUntil.put(player.getUniqueId(), System.currentTimeMillis() + duration);
        // Stops a glide already in progress, which onGlide cannot block because it only cancels
        // starting to glide.
        if (player.isGliding() && plugin.getConfig().getBoolean("combat.restrictions.elytra", true)) {
            player.setGliding(false);
        }
    }

    private List<String> blockedItems() {
        return plugin.getConfig().getStringList("combat.restrictions.blocked-items");
    }

    private boolean isBlockedItem(Material material) {
        // The list is read again on every check and compared without regard to case against
        // Material enum names, for example "ender_pearl".
        return blockedItems().stream().anyMatch(entry -> entry.equalsIgnoreCase(material.name()));
    }

    /**
     * Any other damager, such as a mob or a projectile not shot by a player, gives null and so no
     * tag.
     */
    private static Player resolveAttacker(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player player) return player;
        if (event.getDamager() instanceof Projectile projectile) {
            ProjectileSource source = projectile.getShooter();
            if (source instanceof Player shooter) {
                return shooter;
            }
        }
        return null;
    }
}
