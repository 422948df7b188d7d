/*
 * Handles the ally command. With no argument it lists the sender's allies. With one online
 * player's name it ends an existing alliance at once, or else runs a request-and-accept handshake.
 * A first request is stored under the target with an expiry time. The target confirms by naming
 * the requester before that time. Pending requests live only in this object's memory, while
 * confirmed alliances go through AllyManager. Tab completion suggests online players other than
 * the sender.
 */
package left.relicsmp.ally;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import left.relicsmp.i18n.TranslationService;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class AllyCommand implements CommandExecutor, TabCompleter {
    private final JavaPlugin plugin;
    private final AllyManager allyManager;
    /**
     * Keyed by the player who receives the request, then by the requester, holding the expiry time
     * in epoch milliseconds. An entry leaves this map only when its recipient names that
     * requester, so expired entries stay until then or until the requester overwrites them.
     */
    private final Map<UUID, Map<UUID, Long>> pendingRequests = new HashMap<>();

    public AllyCommand(JavaPlugin plugin, AllyManager allyManager) {
        this.plugin = plugin;
        this.allyManager = allyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(TranslationService.component(sender, "general.player_only", NamedTextColor.RED));
            return true;
        }
        if (args.length == 0) {
            showAllies(player);
            return true;
        }
        if (args.length != 1) {
            player.sendMessage(TranslationService.component(player, "ally.usage", NamedTextColor.RED));
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) {
            player.sendMessage(TranslationService.component(player, "general.player_offline", NamedTextColor.RED));
            return true;
        }
        if (target.equals(player)) {
            player.sendMessage(TranslationService.component(player, "ally.self", NamedTextColor.RED));
            return true;
        }

        UUID playerId = player.getUniqueId();
        UUID targetId = target.getUniqueId();
        // The alliance check comes first, so naming an existing ally removes the alliance on one
        // side's say, with no confirmation needed.
        if (allyManager.isAlly(playerId, targetId)) {
            allyManager.removeMutual(playerId, targetId);
            player.sendMessage(TranslationService.component(player, "ally.removed", NamedTextColor.YELLOW, target.getName()));
            target.sendMessage(TranslationService.component(target, "ally.removed", NamedTextColor.YELLOW, player.getName()));
            return true;
        }

        long now = System.currentTimeMillis();
        Map<UUID, Long> requestsForPlayer = pendingRequests.get(playerId);
        // Looks for a request the target sent to this player. remove consumes it whether or not it
        // has expired, so an expired request is dropped and the code falls through to send a fresh
        // request the other way.
        Long requestExpiry = requestsForPlayer == null ? null : requestsForPlayer.remove(targetId);
        // Example: a request stored at t=1000 with a 60 s timeout expires at 61000, and accepting
        // at exactly 61000 still succeeds because the test is >=.
        if (requestExpiry != null && requestExpiry >= now) {
            allyManager.addMutual(playerId, targetId);
            player.sendMessage(TranslationService.component(player, "ally.added", NamedTextColor.GREEN, target.getName()));
            target.sendMessage(TranslationService.component(target, "ally.added", NamedTextColor.GREEN, player.getName()));
            return true;
        }

        // Seconds from config are turned into milliseconds, rounded, and clamped to at least 1 ms.
        // For example 0.5 gives 500 and 0 or a negative value gives 1.
        long timeout = Math.max(1L, Math.round(plugin.getConfig().getDouble("allies.request-timeout-seconds", 60.0) * 1000.0));
        // Stored under the target so the target's later command naming this player finds it.
        // Repeating the request replaces the earlier expiry.
        pendingRequests.computeIfAbsent(targetId, ignored -> new HashMap<>()).put(playerId, now + timeout);
        player.sendMessage(TranslationService.component(player, "ally.request_sent", NamedTextColor.GREEN, target.getName()));
        target.sendMessage(TranslationService.component(target, "ally.request_received", NamedTextColor.AQUA, player.getName(), player.getName()));
        return true;
    }

    private void showAllies(Player player) {
        // Allies whose offline name is null or blank are dropped, and the rest are sorted without
        // regard to case.
        List<String> names = allyManager.getAllies(player.getUniqueId()).stream()
                .map(Bukkit::getOfflinePlayer)
                .map(OfflinePlayer::getName)
                .filter(name -> name != null && !name.isBlank())
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        String list = names.isEmpty() ? TranslationService.text(player, "ally.none") : String.join(", ", names);
        player.sendMessage(TranslationService.component(player, "ally.list", NamedTextColor.GRAY, list));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the single name argument gets suggestions, matching the one-argument usage.
        if (!(sender instanceof Player player) || args.length != 1) {
            return List.of();
        }
        // Both sides are lowercased with Locale.ROOT, so prefix matching ignores case. The
        // suggestion keeps the player's real spelling.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> suggestions = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.equals(player) && online.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                suggestions.add(online.getName());
            }
        }
        suggestions.sort(String.CASE_INSENSITIVE_ORDER);
        return suggestions;
    }
}
