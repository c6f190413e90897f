/*
 * Pays salaries on a repeating asynchronous timer. Each run pays the online players, then, if
 * offline payment is enabled, every known player who is not online. Online pay passes through
 * gates in order (minimum session time, AFK, world blacklist), then resolves a base salary
 * (database override, LuckPerms primary group, config default) and applies the shared boost and an
 * optional permission bonus. Amounts are computed off the main thread, while deposits, database
 * writes and messages are handed to the main thread with runTask. recordJoin must be called for
 * connecting players, or the minimum-time gate blocks them whenever it is set.
 */
package fr.jalravik.salaires.manager;

import fr.jalravik.salaires.Salaires;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gère le versement des salaires aux joueurs.
 */
public class SalaryManager {

    private final Salaires plugin;
    /**
     * Stays null when auto-payment is disabled; reload cancels it before starting a new one, so
     * two timers never pay at once.
     */
    private BukkitTask paymentTask;

    // Timestamps du prochain paiement
    private long nextPaymentAt = 0;

    // Suivi du temps de connexion pour min-online-time
    private final Map<UUID, Long> joinTimes = new ConcurrentHashMap<>();

    public SalaryManager(Salaires plugin) {
        this.plugin = plugin;
        startTask();
    }

    public void reload() {
        // The old timer is cancelled before the restart; otherwise it would keep paying at the
        // previous interval.
        if (paymentTask != null) paymentTask.cancel();
        nextPaymentAt = 0;
        startTask();
    }

    public void shutdown() {
        if (paymentTask != null) paymentTask.cancel();
    }

    // ─── Tâche principale ────────────────────────────────────────────────────

    private void startTask() {
        ConfigManager cfg = plugin.getConfigManager();
        if (!cfg.isAutoPayment()) return;

        long ticks = cfg.getPaymentIntervalTicks();
        // The first run comes one full interval after start, not immediately. For example, 10
        // minutes gives a delay and period of 12,000 ticks and a countdown of 600,000 ms.
        long intervalMs = cfg.getPaymentIntervalSeconds() * 1000L;
        nextPaymentAt = System.currentTimeMillis() + intervalMs;

        paymentTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Reset at the start of each run so the countdown restarts from the moment of payment.
            nextPaymentAt = System.currentTimeMillis() + intervalMs;
            payAll();
        }, ticks, ticks);
    }

    // ─── Gestion connexions ──────────────────────────────────────────────────

    public void recordJoin(UUID uuid) {
        joinTimes.put(uuid, System.currentTimeMillis());
    }

    public void recordQuit(UUID uuid) {
        joinTimes.remove(uuid);
    }

    // ─── Paiement ────────────────────────────────────────────────────────────

    private void payAll() {
        // Online players are paid first; the offline loop then skips anyone online, so nobody is
        // paid twice in one run.
        for (Player player : Bukkit.getOnlinePlayers()) pay(player);
        if (plugin.getConfigManager().isOfflinePayment()) {
            // No message and no permission bonus: neither can reach an offline player.
            double boost = plugin.getBoostManager().getTotalMultiplier();
            for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                if (offlinePlayer.isOnline()) continue;
                // The offline overload skips LuckPerms, so offline players get their database
                // salary or the config default only.
                double base = resolveBaseSalary(offlinePlayer);
                if (base <= 0) continue;
                double total = base * boost;
                // Each deposit is queued separately on the main thread and captures its own total.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    plugin.getEconomy().depositPlayer(offlinePlayer, total);
                    plugin.getDatabase().addToTotal(offlinePlayer.getUniqueId(), total);
                    plugin.getDatabase().setLastPayment(offlinePlayer.getUniqueId(), System.currentTimeMillis());
                });
            }
        }
    }

    public void pay(Player player) {
        ConfigManager cfg = plugin.getConfigManager();

        // Vérifier le temps minimum de connexion
        long minOnline = cfg.getMinOnlineTime();
        if (minOnline > 0) {
            Long joinTime = joinTimes.get(player.getUniqueId());
            // Elapsed time is truncated to whole seconds: a join 59,900 ms ago with a minimum of
            // 60 gives 59, which is below 60, so the player is skipped. Unlike the AFK and world
            // gates, this path does not mark the interval as settled.
            if (joinTime == null || (System.currentTimeMillis() - joinTime) / 1000 < minOnline) return;
        }

        // AFK check
        if (cfg.isAfkExclude() && isAfk(player)) { skipInterval(player); return; }

        // Monde blacklist
        var blacklist = cfg.getConfig().getStringList("salary.world-blacklist");
        // The world name must match a list entry exactly; a match marks the interval settled
        // without paying.
        if (blacklist.contains(player.getWorld().getName())) { skipInterval(player); return; }

        // Calcul du salaire de base
        double base = resolveBaseSalary(player);
        // A zero or negative base, for example a group explicitly set to 0, sends the no-grade
        // message, pays nothing and leaves the last payment time unchanged.
        if (base <= 0) {
            player.sendMessage(plugin.getLangManager().get("salary.no-grade"));
            return;
        }

        // Multiplicateur boost
        double boost = plugin.getBoostManager().getTotalMultiplier();

        // Bonus permission
        boolean hasBonus = cfg.isBonusEnabled() && player.hasPermission(cfg.getBonusPermission());
        // Worked example: base 1000 × boost 1.5 × bonus 1.5 gives 2250.00.
        double bonusMultiplier = hasBonus ? cfg.getBonusMultiplier() : 1.0;

        // Salaire final
        double total = base * boost * bonusMultiplier;

        // Versement sur le thread principal
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getEconomy().depositPlayer(player, total);
            plugin.getDatabase().addToTotal(player.getUniqueId(), total);
            plugin.getDatabase().setLastPayment(player.getUniqueId(), System.currentTimeMillis());

            LangManager lang = plugin.getLangManager();
            // String.format uses the default locale, so the decimal separator follows the server
            // locale.
            String formatted = String.format("%.2f", total);

            // Message selon ce qui s'applique
            if (boost > 1.0) {
                // When both a boost and the bonus apply, only this boost message is shown, though
                // the total still includes the bonus.
                player.sendMessage(lang.get("salary.received-with-boost",
                        "%amount%", formatted,
                        "%multiplier%", String.format("%.1f", boost)));
            } else if (hasBonus) {
                // For example, a bonus multiplier of 1.5 displays as 50.
                double bonusPct = (bonusMultiplier - 1.0) * 100;
                player.sendMessage(lang.get("salary.received-with-bonus",
                        "%amount%", formatted,
                        "%bonus%", String.format("%.0f", bonusPct)));
            } else {
                player.sendMessage(lang.get("salary.received", "%amount%", formatted));
            }
        });
    }

    /**
     * An interval skipped while online counts as settled, so the offline catch-up on the next join
     * does not pay it.
     */
    private void skipInterval(Player player) {
        Bukkit.getScheduler().runTask(plugin, () ->
                plugin.getDatabase().setLastPayment(player.getUniqueId(), System.currentTimeMillis()));
    }

    /**
     * Résout le salaire de base : salaire personnalisé > groupe LuckPerms > valeur par défaut.
     */
    public double resolveBaseSalary(Player player) {
        ConfigManager cfg = plugin.getConfigManager();

        // 1. Salaire personnalisé en base de données
        double dbSalary = plugin.getDatabase().getSalary(player.getUniqueId());
        // Only a strictly positive stored salary overrides; 0 or below falls through to the group
        // and default rules.
        if (dbSalary > 0) return dbSalary;

        // 2. LuckPerms groupe
        if (cfg.isUseLuckPerms() && cfg.isUseGroups()) {
            // Looked up through the Bukkit services manager on each call; null when no LuckPerms
            // service is registered.
            LuckPerms lp = getLuckPerms();
            if (lp != null) {
                User user = lp.getUserManager().getUser(player.getUniqueId());
                if (user != null) {
                    String primaryGroup = user.getPrimaryGroup();
                    double groupSalary = cfg.getGroupSalary(primaryGroup);
                    // A group missing from the configuration yields -1 and falls through to the
                    // default, while 0 is returned as-is.
                    if (groupSalary >= 0) return groupSalary;
                }
            }
        }

        // 3. Valeur par défaut
        return cfg.getDefaultSalary();
    }

    public double resolveBaseSalary(OfflinePlayer player) {
        ConfigManager cfg = plugin.getConfigManager();
        double dbSalary = plugin.getDatabase().getSalary(player.getUniqueId());
        // Offline players have no group lookup: the result is the database override or the config
        // default.
        return dbSalary > 0 ? dbSalary : cfg.getDefaultSalary();
    }

    // ─── AFK via Essentials (ou PlaceholderAPI) ──────────────────────────────

    private boolean isAfk(Player player) {
        try {
            // Essentials via réflexion, PlaceholderAPI en fallback
            Object essentials = Bukkit.getPluginManager().getPlugin("Essentials");
            if (essentials != null) {
                // Calls Essentials' getUser and isAfk by reflection. Any failure, such as a
                // changed method signature, falls through to PlaceholderAPI.
                Object user = essentials.getClass().getMethod("getUser", Player.class).invoke(essentials, player);
                return (boolean) user.getClass().getMethod("isAfk").invoke(user);
            }
        } catch (Exception ignored) {}
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            String val = PlaceholderAPI.setPlaceholders(player, "%essentials_afk%");
            // Only true or yes, in any case, counts as AFK; any other output, including an
            // unreplaced placeholder, counts as not AFK.
            return "true".equalsIgnoreCase(val) || "yes".equalsIgnoreCase(val);
        }
        return false;
    }

    private LuckPerms getLuckPerms() {
        try {
            // Any lookup exception is swallowed and reported as null, so the group step is
            // skipped.
            return Bukkit.getServicesManager().load(LuckPerms.class);
        } catch (Exception e) { return null; }
    }

    // ─── Infos ────────────────────────────────────────────────────────────────

    public long getNextPaymentTime() { return nextPaymentAt; }
    public long getSecondsUntilNextPayment() {
        long diff = nextPaymentAt - System.currentTimeMillis();
        // The result is rounded down to whole seconds and clamped to 0 once overdue or when no
        // timer was ever scheduled.
        return Math.max(0, diff / 1000);
    }

    /**
     * Returns the live shared map itself, so changes made through it affect the minimum-time
     * check.
     */
    public Map<UUID, Long> getJoinTimes() { return joinTimes; }
}
