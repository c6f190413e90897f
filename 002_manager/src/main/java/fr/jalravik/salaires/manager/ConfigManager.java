/*
 * Wraps the plugin's config file: reload writes the bundled default if no file exists, rereads the
 * file from disk and caches the resulting FileConfiguration. The getters read that cached object,
 * each with its own fallback default. Other managers call getConfig() on each use, so they pick up
 * the new object after a reload. The payment interval is turned from a unit and a count into
 * server ticks at 20 per second.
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
        // saveDefaultConfig has to run before reloadConfig so a first start has a file to read.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        // Replaces the cached reference, so code that kept the previous FileConfiguration keeps
        // seeing old values.
        this.config = plugin.getConfig();
    }

    public FileConfiguration getConfig() { return config; }

    // Prefix
    public String getPrefix() { return config.getString("prefix", "&e&lSalaires &7» "); }

    // Payment interval → convert to ticks
    public long getPaymentIntervalTicks() {
        // Any unit other than SECONDS or HOURS is treated as minutes.
        String unit = config.getString("salary.payment-unit", "MINUTES").toUpperCase();
        long interval = config.getLong("salary.payment-interval", 10);
        long seconds;
        switch (unit) {
            case "SECONDS" -> seconds = interval;
            case "HOURS"   -> seconds = interval * 3600;
            default        -> seconds = interval * 60; // MINUTES
        }
        // Example: an interval of 10 in MINUTES gives 600 s, which is 12,000 ticks.
        return seconds * 20L; // ticks
    }

    public long getPaymentIntervalSeconds() {
        // Derived from the tick value so both stay consistent: 12,000 ticks give back 600 s.
        return getPaymentIntervalTicks() / 20L;
    }

    public boolean isAutoPayment() { return config.getBoolean("salary.auto-payment", true); }
    public boolean isOfflinePayment() { return config.getBoolean("salary.offline-payment", true); }
    public boolean isUseLuckPerms() { return config.getBoolean("salary.use-luckperms", true); }
    public boolean isUseGroups() { return config.getBoolean("salary.use-groups", true); }
    /**
     * In seconds, checked against the time since join in SalaryManager.pay; 0 turns the check off.
     */
    public long getMinOnlineTime() { return config.getLong("salary.min-online-time", 0); }
    public boolean isAfkExclude() { return config.getBoolean("salary.afk-exclude", false); }

    // Bonus
    public boolean isBonusEnabled() { return config.getBoolean("bonus.permission.enabled", true); }
    public String getBonusPermission() { return config.getString("bonus.permission.permission-node", "salaire.bonus"); }
    public double getBonusMultiplier() { return config.getDouble("bonus.permission.multiplier", 1.5); }

    // LuckPerms defaults
    public double getDefaultSalary() { return config.getDouble("luckperms.default-salary", 1000); }
    public double getGroupSalary(String group) {
        // Returns -1 when the group has no entry, and callers treat any negative value as absent;
        // an explicit 0 is returned as is.
        return config.getDouble("luckperms.groups." + group, -1);
    }
}
