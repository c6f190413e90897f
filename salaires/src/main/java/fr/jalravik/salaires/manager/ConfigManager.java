/*
 * Wraps the plugin's configuration file. reload writes the bundled default file if it is absent,
 * rereads the file from disk and caches the resulting FileConfiguration, which the other managers
 * fetch through getConfig on each use. Each typed getter reads one key and falls back to a
 * hardcoded value when the key is missing. The payment interval is converted from its configured
 * unit into server ticks at 20 per second.
 */
package fr.jalravik.salaires.manager;

import fr.jalravik.salaires.Salaires;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final Salaires plugin;
    private FileConfiguration config;

    public ConfigManager(Salaires plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // saveDefaultConfig must come first so that a first start loads the shipped file. The
        // field is refreshed after reloadConfig so that it points at the newly loaded
        // configuration.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public FileConfiguration getConfig() { return config; }

    // ─── Préfixe ─────────────────────────────────────────────────────────────
    public String getPrefix() {
        return config.getString("prefix", "&e&lSalaires &7» ");
    }

    // ─── Paiement ────────────────────────────────────────────────────────────
    public long getPaymentIntervalTicks() {
        // The unit is uppercased, and any value other than SECONDS or HOURS, typos included, is
        // treated as minutes. For example, interval 10 with MINUTES gives 600 s, then 12,000
        // ticks.
        String unit = config.getString("salary.payment-unit", "MINUTES").toUpperCase();
        long interval = config.getLong("salary.payment-interval", 10);
        long seconds;
        switch (unit) {
            case "SECONDS": seconds = interval; break;
            case "HOURS":   seconds = interval * 3600; break;
            default:        seconds = interval * 60; break; // MINUTES
        }
        // Uses 20 ticks per second, the nominal server rate; this figure feeds both the scheduler
        // delay and the period.
        return seconds * 20L;
    }

    public long getPaymentIntervalSeconds() {
        // This is an exact inverse, since the tick count is always a multiple of 20.
        return getPaymentIntervalTicks() / 20;
    }

    public boolean isAutoPayment()     { return config.getBoolean("salary.auto-payment", true); }
    public boolean isOfflinePayment()  { return config.getBoolean("salary.offline-payment", true); }
    public boolean isUseLuckPerms()    { return config.getBoolean("salary.use-luckperms", true); }
    public boolean isUseGroups()       { return config.getBoolean("salary.use-groups", true); }
    /**
     * Measured in seconds: SalaryManager divides elapsed milliseconds by 1000 before comparing
     * against this value.
     */
    public long    getMinOnlineTime()  { return config.getLong("salary.min-online-time", 0); }
    public boolean isAfkExclude()      { return config.getBoolean("salary.afk-exclude", false); }

    // ─── Mise à jour ─────────────────────────────────────────────────────────
    public boolean isUpdateNotifierEnabled() { return config.getBoolean("update-notifier.enabled", true); }
    public boolean isUpdateNotifyOnJoin()    { return config.getBoolean("update-notifier.on-join", true); }
    public boolean isUpdateNotifyConsole()   { return config.getBoolean("update-notifier.notify-console", true); }

    // ─── Bonus permission ────────────────────────────────────────────────────
    public boolean isBonusEnabled()      { return config.getBoolean("bonus.permission.enabled", true); }
    public String  getBonusPermission()  { return config.getString("bonus.permission.permission-node", "salaire.bonus"); }
    public double  getBonusMultiplier()  { return config.getDouble("bonus.permission.multiplier", 1.5); }

    // ─── LuckPerms salaire par grade ─────────────────────────────────────────
    /** Retourne le salaire par défaut défini dans la configuration. */
    public double getDefaultSalary() {
        return config.getDouble("luckperms.default-salary", 1000.0);
    }

    public double getGroupSalary(String group) {
        // -1 is the sentinel for a group missing from the configuration. Callers treat only
        // negative values as unset, so an explicit 0 is a valid group salary. The group name is
        // used directly as a path segment.
        return config.getDouble("luckperms.groups." + group, -1);
    }
}
