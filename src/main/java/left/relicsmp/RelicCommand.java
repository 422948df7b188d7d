/*
 * Handles the /relicsmp command and its tab completion by sending the first argument to a handler
 * that calls the selection, ability, intro or input-mode service. The subcommands with their own
 * handler (reroll, ability, controls, forceroll, give) are checked before the player-only gate, so
 * reroll can also be run from the console. Start, restart and guide need a player sender and
 * exactly one argument. Admin subcommands are gated by the relicsmp.admin permission both when run
 * and when offered in tab completion. Messages are looked up through TranslationService for the
 * sender and prefixed with a chat color.
 */
package left.relicsmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import left.relicsmp.ability.AbilityInputModeService;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.intro.RelicIntroService;
import left.relicsmp.item.SpecialItemType;
import left.relicsmp.item.UtilityItemService;
import left.relicsmp.relic.RelicSelectionService;
import left.relicsmp.relic.RelicType;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class RelicCommand implements CommandExecutor, TabCompleter {

    private final RelicSelectionService selectionService;
    private final AbilityManager abilityManager;
    private final RelicIntroService introService;
    private final AbilityInputModeService inputModeService;

    public RelicCommand(
            RelicSelectionService selectionService,
            AbilityManager abilityManager,
            RelicIntroService introService,
            AbilityInputModeService inputModeService
    ) {
        this.selectionService = selectionService;
        this.abilityManager = abilityManager;
        this.introService = introService;
        this.inputModeService = inputModeService;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // "begin" is accepted only as the single argument from a player; from the console, or with
        // extra arguments, it falls through to the player-only message or the usage text, and tab
        // completion does not offer it.
        if (args.length == 1 && args[0].equalsIgnoreCase("begin") && sender instanceof Player player) {
            introService.completeIntro(player);
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("reroll")) {
            return handleReroll(sender, args);
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("ability")) {
            return handleAbility(sender, args);
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("controls")) {
            return handleControls(sender, args);
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("forceroll")) {
            return handleForceRoll(sender, args);
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("give")) {
            return handleGive(sender, args);
        }

        // Reached only when no handled subcommand matched, so this guard covers start, restart,
        // guide and unknown input alike.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + TranslationService.text(sender, "general.player_only"));
            return true;
        }

        if (args.length != 1) {
            sendUsage(player);
            return true;
        }

        // Locale.ROOT makes lowercasing independent of the server's default locale, so "START"
        // becomes "start" on every server.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "start" -> selectionService.startSelection(player);
            case "restart" -> selectionService.restartSelection(player);
            case "guide" -> introService.openGuide(player);
            default -> sendUsage(player);
        }

        return true;
    }

    /**
     * Admin-only reroll of another online player's relic; the usage is "reroll <player>", so args
     * must have length 2.
     */
    private boolean handleReroll(CommandSender sender, String[] args) {
        if (!sender.hasPermission("relicsmp.admin")) {
            sender.sendMessage(ChatColor.RED + TranslationService.text(sender, "general.no_permission"));
            return true;
        }

        if (args.length != 2) {
            sender.sendMessage(ChatColor.YELLOW + TranslationService.text(sender, "command.reroll.usage"));
            return true;
        }

        // A null result means no online player has that exact name, so offline players cannot be
        // rerolled this way.
        Player target = sender.getServer().getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + TranslationService.text(sender, "general.player_offline"));
            return true;
        }

        // The confirmation is sent only when startAdminReroll reports that a reroll began; a false
        // result gets no message from here.
        if (selectionService.startAdminReroll(target)) {
            sender.sendMessage(ChatColor.GRAY + TranslationService.text(sender, "command.reroll.started", target.getName()));
        }
        return true;
    }

    /**
     * Triggers an ability by id for the sending player. Non-players and wrong argument counts
     * return without any message, and the id string is passed on unchanged for AbilityManager to
     * resolve.
     */
    private boolean handleAbility(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            return true;
        }
        if (args.length != 2) {
            return true;
        }
        abilityManager.triggerById(player, args[1]);
        return true;
    }

    private boolean handleControls(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + TranslationService.text(sender, "general.player_only"));
            return true;
        }
        if (args.length != 2) {
            sender.sendMessage(ChatColor.YELLOW + TranslationService.text(sender, "command.controls.usage"));
            return true;
        }
        // "vanilla" stores true and "keybinds" stores false as the player's input mode;
        // AbilityManager reads this flag through the usesVanillaInputs supplier registered in
        // RelicSMP.
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "vanilla" -> {
                inputModeService.setVanillaInputs(player, true);
                player.sendMessage(ChatColor.GREEN + TranslationService.text(player, "command.controls.vanilla"));
            }
            case "keybinds" -> {
                inputModeService.setVanillaInputs(player, false);
                player.sendMessage(ChatColor.GREEN + TranslationService.text(player, "command.controls.keybinds"));
            }
            default -> player.sendMessage(ChatColor.YELLOW + TranslationService.text(player, "command.controls.usage"));
        }
        return true;
    }

    /**
     * Starts a forced roll of the named playable relic for the sender. Each failure case (no
     * permission, console sender, wrong argument count, unknown or unplayable relic) returns
     * without a message.
     */
    private boolean handleForceRoll(CommandSender sender, String[] args) {
        if (!sender.hasPermission("relicsmp.admin")) {
            return true;
        }
        if (!(sender instanceof Player player) || args.length != 2) {
            return true;
        }
        RelicType relicType = parseRelicType(args[1]);
        if (relicType != null) {
            selectionService.startForcedRoll(player, relicType);
        }
        return true;
    }

    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("relicsmp.admin")) {
            return true;
        }
        if (!(sender instanceof Player player) || args.length != 2) {
            return true;
        }

        // Each item type accepts a short and a long name, e.g. "beta" and "upgrader_beta" both
        // give BETA_UPGRADER; tab completion offers only the short names.
        SpecialItemType itemType = switch (args[1].toLowerCase(Locale.ROOT)) {
            case "alpha", "upgrader_alpha" -> SpecialItemType.ALPHA_UPGRADER;
            case "beta", "upgrader_beta" -> SpecialItemType.BETA_UPGRADER;
            case "changer", "relic_changer" -> SpecialItemType.RELIC_CHANGER;
            default -> null;
        };
        // firstEmpty() returns a negative index when no slot is free, so the item is given only
        // when a whole empty slot exists; otherwise nothing is given or reported.
        if (itemType == null || player.getInventory().firstEmpty() < 0) {
            return true;
        }
        player.getInventory().addItem(UtilityItemService.create(itemType));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first argument, the player subcommands are listed, plus forceroll, give and
        // reroll for holders of relicsmp.admin.
        if (args.length == 1) {
            List<String> options = new ArrayList<>(List.of("start", "restart", "ability", "controls", "guide"));
            if (sender.hasPermission("relicsmp.admin")) {
                options.add("forceroll");
                options.add("give");
                options.add("reroll");
            }
            return partial(args[0], options);
        }
        // Second-argument suggestions depend on the subcommand and repeat the gates used at
        // execution: admin permission for reroll, forceroll and give, and a player sender for
        // ability and controls. Any other shape gets an empty list.
        if (args.length == 2 && args[0].equalsIgnoreCase("reroll") && sender.hasPermission("relicsmp.admin")) {
            List<String> names = new ArrayList<>();
            for (Player player : sender.getServer().getOnlinePlayers()) {
                names.add(player.getName());
            }
            return partial(args[1], names);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("ability") && sender instanceof Player player) {
            return partial(args[1], abilityManager.availableAbilityIds(player));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("controls") && sender instanceof Player) {
            return partial(args[1], List.of("vanilla", "keybinds"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("forceroll") && sender.hasPermission("relicsmp.admin")) {
            // Only playable relic types are suggested, by id, which is the form parseRelicType
            // tries first.
            return partial(args[1], RelicType.playableValues().stream().map(RelicType::id).toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("give") && sender.hasPermission("relicsmp.admin")) {
            return partial(args[1], List.of("alpha", "beta", "changer"));
        }
        return List.of();
    }

    /**
     * Case-insensitive prefix filter over the options, returned sorted; an empty input matches
     * every option. For an admin typing "Re", "re" keeps "restart" and "reroll", and sorting
     * returns them as reroll, restart.
     */
    private static List<String> partial(String input, List<String> options) {
        String lowerInput = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lowerInput))
                .sorted()
                .toList();
    }

    private static void sendUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + TranslationService.text(sender, "command.relicsmp.usage"));
    }

    /**
     * Lowercases the input and turns spaces into underscores, then tries it as an id; a type found
     * by id counts only if it is playable. Otherwise it compares the input with each playable
     * type's display name normalized the same way, so "Foo_Bar" would match a display name "Foo
     * Bar". Returns null when nothing matches.
     */
    private static RelicType parseRelicType(String input) {
        String normalized = input.toLowerCase(Locale.ROOT).replace(' ', '_');
        RelicType direct = RelicType.fromId(normalized);
        if (direct != null && direct.isPlayable()) {
            return direct;
        }
        for (RelicType type : RelicType.playableValues()) {
            if (type.displayName().toLowerCase(Locale.ROOT).replace(' ', '_').equals(normalized)) {
                return type;
            }
        }
        return null;
    }
}
