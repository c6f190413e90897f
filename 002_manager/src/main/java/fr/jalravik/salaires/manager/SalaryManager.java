/*
 * Pays salaries on a timer. startTask schedules an asynchronous repeating task that refreshes
 * nextPaymentAt and calls payAll, which runs pay for each online player. pay applies the
 * minimum-online-time and world-blacklist checks and resolves a base salary (database value, then
 * LuckPerms primary group, then default). It multiplies that by BoostManager's multiplier and the
 * permission bonus, then moves the deposit, database writes and message onto the main thread.
 * reload cancels the task and schedules it again from current config, while shutdown only cancels.
 * ConfigManager must be ready before construction, because the constructor starts the task.
 */
package fr.jalravik.salaires.manager;

import fr.jalravik.salaires.Salaires;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class SalaryManager {

    private final Salaires plugin;
    /**
     * Stays null when automatic payment is disabled at startup.
     */
    private BukkitTask paymentTask;
    /**
     * Epoch milliseconds of the next scheduled run; stays 0 while no task is scheduled.
     */
    private long nextPaymentAt = 0;
    /**
     * Concurrent map written by join and quit handlers and read from the async payment task.
     */
    private final Map<UUID, Long> joinTimes = new ConcurrentHashMap<>();

    public SalaryManager(Salaires plugin) {
        this.plugin = plugin;
        startTask();
    }

    public void reload() {
        // Cancelling first keeps two timers from paying in the same interval.
        if (paymentTask != null) paymentTask.cancel();
        // Stays 0 if automatic payment is now disabled, which makes getSecondsUntilNextPayment
        // return 0.
        nextPaymentAt = 0;
        startTask();
    }

    public void shutdown() {
        if (paymentTask != null) paymentTask.cancel();
    }

    private void startTask() {
        ConfigManager cfg = plugin.getConfigManager();
        if (!cfg.isAutoPayment()) return;

        long ticks = cfg.getPaymentIntervalTicks();
        long intervalMs = cfg.getPaymentIntervalSeconds() * 1000L;
        nextPaymentAt = System.currentTimeMillis() + intervalMs;

        // Both the delay and the period are one interval, so the first payment comes a full
        // interval after start, not at once.
        paymentTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Refreshed at the start of each run so the countdown points to the following run.
            nextPaymentAt = System.currentTimeMillis() + intervalMs;
            payAll();
        }, ticks, ticks);
    }

    public void recordJoin(UUID uuid) {
        // A rejoin overwrites the earlier time, so minimum online time restarts each session.
        joinTimes.put(uuid, System.currentTimeMillis());
    }

    public void recordQuit(UUID uuid) {
        joinTimes.remove(uuid);
    }

    private void payAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            pay(player);
        }

        // Offline payment
        if (plugin.getConfigManager().isOfflinePayment()) {
        }
    }

    /**
     * Pays a specific player their salary (applying multipliers).
     */
    public void pay(Player player) {
        ConfigManager cfg = plugin.getConfigManager();

        // Min online time check
        long minOnline = cfg.getMinOnlineTime();
        if (minOnline > 0) {
            Long joinTime = joinTimes.get(player.getUniqueId());
            // With the check on, a player who has no recorded join is skipped without updating the
            // last payment time, unlike the blacklist path.
            if (joinTime == null) return;
            // Example: a join 600,500 ms ago gives 600 s, which meets a minimum of 600.
            long onlineSeconds = (System.currentTimeMillis() - joinTime) / 1000;
            if (onlineSeconds < minOnline) return;
        }

        // World blacklist check
        if (cfg.getConfig().getStringList("salary.world-blacklist").contains(player.getWorld().getName())) { skipInterval(player); return; }

        // Calculate base salary
        double base = resolveBaseSalary(player);
        // This also catches a group salary configured as 0, which is shown as having no grade.
        if (base <= 0) {
            player.sendMessage(plugin.getLangManager().get("salary.no-grade"));
            return;
        }

        // Apply multipliers
        double boost = plugin.getBoostManager().getTotalMultiplier();
        boolean hasBonus = cfg.isBonusEnabled() && player.hasPermission(cfg.getBonusPermission());
        double bonusMultiplier = hasBonus ? cfg.getBonusMultiplier() : 1.0;

        // Example: base 1000, boost 2.0 and bonus 1.5 give 3000.
        double total = base * boost * bonusMultiplier;

        // Deposit on the main thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getEconomy().depositPlayer(player, total);
            plugin.getDatabase().addToTotal(player.getUniqueId(), total);
            plugin.getDatabase().setLastPayment(player.getUniqueId(), System.currentTimeMillis());

            LangManager lang = plugin.getLangManager();
            String formatted = String.format("%.2f", total);

            // When a boost above 1.0 applies, the boost message is shown even if the bonus also
            // applied, though the amount includes both.
            if (boost > 1.0) {
                player.sendMessage(lang.get("salary.received-with-boost",
                        "%amount%", formatted,
                        "%multiplier%", String.format("%.1f", boost)));
            } else if (hasBonus) {
                // A bonus multiplier of 1.5 gives 50, shown as "50".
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
     * Resolves the base salary for a player: DB manual > LuckPerms group > default.
     */
    public double resolveBaseSalary(Player player) {
        ConfigManager cfg = plugin.getConfigManager();

        // Manual salary from DB takes priority
        double dbSalary = plugin.getDatabase().getSalary(player.getUniqueId());
        // A stored salary of 0 or less falls through to the group or default salary.
        if (dbSalary > 0) return dbSalary;

        // LuckPerms
        if (cfg.isUseLuckPerms() && cfg.isUseGroups()) {
            LuckPerms lp = getLuckPerms();
            // A missing LuckPerms service or a user not loaded in LuckPerms yields the default
            // salary, not zero.
            if (lp == null) return cfg.getDefaultSalary();

            User user = lp.getUserManager().getUser(player.getUniqueId());
            if (user == null) return cfg.getDefaultSalary();

            String primaryGroup = user.getPrimaryGroup();
            double groupSalary = cfg.getGroupSalary(primaryGroup);
            return groupSalary >= 0 ? groupSalary : cfg.getDefaultSalary();
        }

        return cfg.getDefaultSalary();
    }

    public double resolveBaseSalary(OfflinePlayer player) {
        ConfigManager cfg = plugin.getConfigManager();
        double dbSalary = plugin.getDatabase().getSalary(player.getUniqueId());
        // The offline variant never asks LuckPerms: only the database value, then the default.
        if (dbSalary > 0) return dbSalary;
        return cfg.getDefaultSalary();
    }

    private LuckPerms getLuckPerms() {
        try {
            // load returns null when no provider is registered, and any exception thrown here also
            // becomes null.
            return Bukkit.getServicesManager().load(LuckPerms.class);
        } catch (Exception e) {
            return null;
        }
    }

    // ── Getters ────────────────────────────────────────────────────────────

    public long getNextPaymentTime() { return nextPaymentAt; }

    public long getSecondsUntilNextPayment() {
        long diff = nextPaymentAt - System.currentTimeMillis();
        // Integer division rounds down and a time already past clamps to 0: 2,500 ms left gives 2.
        return Math.max(0, diff / 1000);
    }

    /**
     * Returns the live map itself, so changes made through it affect the minimum-online checks.
     */
    public Map<UUID, Long> getJoinTimes() { return joinTimes; }
}
