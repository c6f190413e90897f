/*
 * Resolves PlaceholderAPI placeholders under the "salaires" identifier by mapping each lower-cased
 * parameter key to a value from the plugin's salary, boost, database and language managers.
 * Amounts are formatted to fixed decimals, and remaining time is shown raw or as a short "h/m/s"
 * string. A null player gives an empty string, and any unknown key returns null.
 */
package fr.jalravik.salaires.placeholder;

import fr.jalravik.salaires.Salaires;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public class SalairesPlaceholder extends PlaceholderExpansion {

    private final Salaires plugin;

    public SalairesPlaceholder(Salaires plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "salaires";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) {
            return "";
        }

        switch (params.toLowerCase()) {
            case "amount": {
                double base = plugin.getConfigManager().getDefaultSalary();
                // Offline players keep the configured default salary, because resolving a base
                // salary needs an online Player. For example, a base of 100 with a multiplier of
                // 1.5 gives "150.00".
                if (player.isOnline() && player.getPlayer() != null) {
                    base = plugin.getSalaryManager().resolveBaseSalary(player.getPlayer());
                }
                double boost = plugin.getBoostManager().getTotalMultiplier();
                return String.format("%.2f", base * boost);
            }

            case "time":
                return formatTime(plugin.getSalaryManager().getSecondsUntilNextPayment());

            case "time_seconds":
                return String.valueOf(plugin.getSalaryManager().getSecondsUntilNextPayment());

            case "time_minutes":
                // Integer division truncates, so 3599 seconds shows 59 minutes and 0 hours.
                return String.valueOf(plugin.getSalaryManager().getSecondsUntilNextPayment() / 60);

            case "time_hours":
                return String.valueOf(plugin.getSalaryManager().getSecondsUntilNextPayment() / 3600);

            case "next_payment":
                return String.valueOf(plugin.getSalaryManager().getNextPaymentTime());

            case "last_payment":
                return String.valueOf(plugin.getDatabase().getLastPayment(player.getUniqueId()));

            case "total_received":
                return String.format("%.2f", plugin.getDatabase().getTotalReceived(player.getUniqueId()));

            case "booster":
                return String.format("%.1f", plugin.getBoostManager().getTotalMultiplier());

            case "booster_multiplier": {
                double m = plugin.getBoostManager().getTotalMultiplier();
                // Shows the multiplier as a percent gain over 1.0, so a multiplier of 1.25 gives
                // "+25.00%".
                return String.format("+%.2f%%", (m - 1.0) * 100);
            }

            case "prefix":
                return plugin.getLangManager().getPrefix();

            default:
                return null;
        }
    }

    /**
     * Switches units by size: 45 gives "45s", 125 gives "2m 5s", and 3725 gives "1h 2m", where
     * seconds are dropped once an hour is reached.
     */
    private String formatTime(long seconds) {
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3600) {
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        } else {
            return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
        }
    }
}
