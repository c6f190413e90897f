/*
 * Plugin entry point that connects the Vault economy, configuration, language messages, a storage
 * backend, the boost and salary managers, the /salaires command, the player listener, an optional
 * PlaceholderAPI expansion and an optional update checker. onEnable builds these in a fixed order:
 * the economy is looked up first, and config is loaded before the database because the backend is
 * chosen from config. Each component receives this plugin and reaches the others through its
 * getters. A static instance is also exposed.
 */
package fr.jalravik.salaires;

import fr.jalravik.salaires.command.SalairesCommand;
import fr.jalravik.salaires.database.Database;
import fr.jalravik.salaires.database.H2Database;
import fr.jalravik.salaires.database.MySQLDatabase;
import fr.jalravik.salaires.database.SQLiteDatabase;
import fr.jalravik.salaires.listener.PlayerListener;
import fr.jalravik.salaires.manager.BoostManager;
import fr.jalravik.salaires.manager.ConfigManager;
import fr.jalravik.salaires.manager.LangManager;
import fr.jalravik.salaires.manager.SalaryManager;
import fr.jalravik.salaires.placeholder.SalairesPlaceholder;
import fr.jalravik.salaires.util.UpdateChecker;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Salaires extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static Salaires instance;

    private Economy      economy;
    private Database     database;
    private ConfigManager configManager;
    private LangManager   langManager;
    private SalaryManager  salaryManager;
    private BoostManager   boostManager;
    private UpdateChecker  updateChecker;

    @Override
    public void onEnable() {
        instance = this;

        // Without Vault or a registered economy provider, the plugin disables itself and returns
        // before anything else is built, so every other field stays null.
        if (!setupEconomy()) {
            getLogger().severe("Vault economy not found! Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // ConfigManager must exist before createDatabase, which reads database.type from it.
        configManager = new ConfigManager(this);
        langManager   = new LangManager(this);

        // The backend is initialised before the managers are built, so it is ready if they reach
        // it through getDatabase.
        database = createDatabase();
        database.init();

        boostManager  = new BoostManager(this);
        salaryManager = new SalaryManager(this);

        SalairesCommand cmd = new SalairesCommand(this);
        // getCommand returns null unless "salaires" is declared in the plugin descriptor.
        getCommand("salaires").setExecutor(cmd);
        getCommand("salaires").setTabCompleter(cmd);

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new SalairesPlaceholder(this).register();
            getLogger().info("PlaceholderAPI hooked successfully.");
        }

        // updateChecker stays null when the notifier is off, and PlayerListener checks for that.
        if (configManager.isUpdateNotifierEnabled()) {
            updateChecker = new UpdateChecker(this);
            updateChecker.check();
        }

        getLogger().info("Salaires v" + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        // Null checks cover the early return in onEnable, where no manager or database was
        // created.
        if (salaryManager != null) salaryManager.shutdown();
        if (database != null) database.close();
        getLogger().info("Salaires disabled.");
    }

    /**
     * Reloads in construction order. The database backend and economy are not re-created, so
     * changing database.type only takes effect on the next enable.
     */
    public void reload() {
        configManager.reload();
        langManager.reload();
        boostManager.reload();
        salaryManager.reload();
    }

    /**
     * Returns false if the Vault plugin is absent, no Economy service is registered, or the
     * provider is null.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> rsp =
                getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        economy = rsp.getProvider();
        return economy != null;
    }

    private Database createDatabase() {
        // The value is lower-cased, so "SQLite" selects SQLiteDatabase. A missing key defaults to
        // "h2", and any unrecognised value such as "postgres" also falls through to H2Database.
        String type = configManager.getConfig().getString("database.type", "h2").toLowerCase();
        return switch (type) {
            case "mysql"  -> new MySQLDatabase(this);
            case "sqlite" -> new SQLiteDatabase(this);
            default       -> new H2Database(this);
        };
    }

    public static Salaires  getInstance()        { return instance; }
    public Economy          getEconomy()          { return economy; }
    public Database         getDatabase()         { return database; }
    public ConfigManager    getConfigManager()    { return configManager; }
    public LangManager      getLangManager()      { return langManager; }
    public SalaryManager    getSalaryManager()    { return salaryManager; }
    public BoostManager     getBoostManager()     { return boostManager; }
    public UpdateChecker    getUpdateChecker()    { return updateChecker; }
}
