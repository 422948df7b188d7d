/*
 * Bootstraps the plugin. On enable it prepares the config and translations, builds the shared
 * managers, and constructs each ability module around one AbilityManager. It then registers the
 * commands, listeners and recipes and starts a repeating action-bar refresh. Construction order
 * matters because later services take earlier ones as arguments, and AbilityManager is wired with
 * suppliers (input mode, icon availability, combat HUD status) only after the services behind them
 * exist. On disable it cancels running selections and intros and shuts down the resource pack
 * service and some modules, while the getters expose the shared instances built here.
 */
package left.relicsmp;

import left.relicsmp.ability.AbilityInputListener;
import left.relicsmp.ability.AbilityInputModeService;
import left.relicsmp.ability.AbilityManager;
import left.relicsmp.ability.AbilityVisualService;
import left.relicsmp.ability.CooldownManager;
import left.relicsmp.ability.blackrelic.BlackModule;
import left.relicsmp.ability.blue.BlueModule;
import left.relicsmp.ability.lightgreen.LightGreenModule;
import left.relicsmp.ability.orange.OrangeModule;
import left.relicsmp.ability.pink.PinkModule;
import left.relicsmp.ability.purple.PurpleModule;
import left.relicsmp.ability.red.RedModule;
import left.relicsmp.ability.white.WhiteModule;
import left.relicsmp.ability.yellow.YellowModule;
import left.relicsmp.ally.AllyCommand;
import left.relicsmp.ally.AllyManager;
import left.relicsmp.combat.CombatManager;
import left.relicsmp.combat.CombatRulesListener;
import left.relicsmp.hud.AbilityResourcePackService;
import left.relicsmp.i18n.TranslationService;
import left.relicsmp.intro.RelicIntroService;
import left.relicsmp.item.RelicInventoryGuardListener;
import left.relicsmp.item.RelicItemData;
import left.relicsmp.item.UtilityItemService;
import left.relicsmp.player.PlayerRelicDataManager;
import left.relicsmp.recipe.RelicRecipeManager;
import left.relicsmp.relic.OffhandRelicService;
import left.relicsmp.relic.RelicSelectionService;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public final class RelicSMP extends JavaPlugin {

    /**
     * These fields keep the instances needed after onEnable, either for cleanup in onDisable or
     * for the getters; they stay null until onEnable assigns them.
     */
    private PlayerRelicDataManager playerRelicDataManager;
    private OffhandRelicService offhandRelicService;
    private RelicSelectionService relicSelectionService;
    private RelicIntroService relicIntroService;
    private AbilityManager abilityManager;
    private LightGreenModule lightGreenModule;
    private BlackModule blackModule;
    private PurpleModule purpleModule;
    private RedModule redModule;
    private YellowModule yellowModule;
    private OrangeModule orangeModule;
    private WhiteModule whiteModule;
    private BlueModule blueModule;
    private PinkModule pinkModule;
    private AbilityResourcePackService abilityResourcePackService;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config only when none exists; copyDefaults plus
        // saveConfig then adds any default keys missing from an existing file without overwriting
        // values already set.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();
        // Translations are set up before any service is built, since the commands and listeners
        // created below send localized text through TranslationService.
        TranslationService.initialize(this);

        playerRelicDataManager = new PlayerRelicDataManager(this);
        offhandRelicService = new OffhandRelicService();
        abilityManager = new AbilityManager(offhandRelicService, new CooldownManager());
        AbilityInputModeService inputModeService = new AbilityInputModeService(this);
        // AbilityManager receives a method reference rather than a value, so each lookup reads the
        // player's current mode, including changes made later through /relicsmp controls.
        abilityManager.setVanillaInputsEnabled(inputModeService::usesVanillaInputs);
        AllyManager allyManager = new AllyManager(this);
        CombatManager combatManager = new CombatManager(this, allyManager);

        lightGreenModule = new LightGreenModule(this, abilityManager);
        blackModule = new BlackModule(this, abilityManager);
        purpleModule = new PurpleModule(this, abilityManager);
        redModule = new RedModule(this, abilityManager, allyManager);
        yellowModule = new YellowModule(this, abilityManager);
        orangeModule = new OrangeModule(this, abilityManager);
        whiteModule = new WhiteModule(this, abilityManager);
        pinkModule = new PinkModule(this, abilityManager);
        blueModule = new BlueModule(this, abilityManager);
        // The visual service is created but not stored; nothing in this class refers to it again.
        new AbilityVisualService(this, abilityManager);

        // The persistent-data keys for relic items are created under this plugin's namespace
        // before the intro, selection and item listeners below are built.
        RelicItemData.initializeKeys(
                new NamespacedKey(this, "relic_item"),
                new NamespacedKey(this, "relic_type"),
                new NamespacedKey(this, "relic_tier"),
                new NamespacedKey(this, "relic_owner")
        );
        UtilityItemService.initializeKeys(this);
        abilityResourcePackService = new AbilityResourcePackService(this);
        relicIntroService = new RelicIntroService(this, abilityResourcePackService);
        getServer().getPluginManager().registerEvents(relicIntroService, this);

        relicSelectionService = new RelicSelectionService(this, playerRelicDataManager, relicIntroService);
        RelicCommand relicCommand = new RelicCommand(relicSelectionService, abilityManager, relicIntroService, inputModeService);
        getCommand("relicsmp").setExecutor(relicCommand);
        getCommand("relicsmp").setTabCompleter(relicCommand);
        AllyCommand allyCommand = new AllyCommand(this, allyManager);
        getCommand("ally").setExecutor(allyCommand);
        getCommand("ally").setTabCompleter(allyCommand);

        getServer().getPluginManager().registerEvents(
                new SpecialItemListener(relicSelectionService, playerRelicDataManager),
                this
        );
        getServer().getPluginManager().registerEvents(new AbilityInputListener(abilityManager, inputModeService), this);
        getServer().getPluginManager().registerEvents(combatManager, this);
        getServer().getPluginManager().registerEvents(new CombatRulesListener(this), this);
        new RelicRecipeManager(this).registerRecipes();
        getServer().getPluginManager().registerEvents(new RelicInventoryGuardListener(this), this);
        // Icon availability is wired into AbilityManager only when the resource pack service
        // starts; otherwise no icon supplier is set.
        if (abilityResourcePackService.start()) {
            abilityManager.setAbilityIconsAvailable(abilityResourcePackService::hasIcons);
        }
        abilityManager.addHudSupplement(combatManager::hudStatus);

        // Refreshes the action bars of all online players every 10 ticks (half a second at 20
        // ticks per second), starting 10 ticks after enable.
        getServer().getScheduler().runTaskTimer(this, () -> abilityManager.updateActionBars(getServer().getOnlinePlayers()), 10L, 10L);

        getLogger().info("RelicSMP core systems enabled.");
    }

    @Override
    public void onDisable() {
        // Each step is null-checked because onEnable may have stopped before assigning every
        // field. Only the selection and intro services, the resource pack service and four of the
        // modules are cleaned up here.
        if (relicSelectionService != null) {
            relicSelectionService.cancelAll();
        }
        if (relicIntroService != null) {
            relicIntroService.cancelAll();
        }
        if (abilityResourcePackService != null) {
            abilityResourcePackService.stop();
        }
        if (blackModule != null) {
            blackModule.shutdown();
        }
        if (orangeModule != null) {
            orangeModule.shutdown();
        }
        if (pinkModule != null) {
            pinkModule.shutdown();
        }
        if (blueModule != null) {
            blueModule.shutdown();
        }
        getLogger().info("RelicSMP disabled.");
    }

    public PlayerRelicDataManager getPlayerRelicDataManager() {
        return playerRelicDataManager;
    }

    public OffhandRelicService getOffhandRelicService() {
        return offhandRelicService;
    }

    public AbilityManager getAbilityManager() {
        return abilityManager;
    }
}
