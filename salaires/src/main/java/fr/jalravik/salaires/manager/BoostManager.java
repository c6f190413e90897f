/*
 * Computes the earnings multiplier for salaries by reading the booster section of the plugin
 * configuration on every call. It takes the highest of several independent sources: a manual boost
 * held in memory, a flat global value, a daily hour window, a weekly one-hour slot, a fixed day of
 * the month, and listed calendar dates. Each source counts only when its own enabled flag is set
 * and its value exceeds 1.0, so the result is never below 1.0 and sources never stack. The manual
 * boost is set and cleared through its own methods and expires by comparing wall-clock time
 * against a stored deadline.
 */
package fr.jalravik.salaires.manager;

import fr.jalravik.salaires.Salaires;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class BoostManager {

    private final Salaires plugin;

    // Boost manuel actif
    private double manualBoostMultiplier = 1.0;
    /**
     * Deadline in epoch milliseconds, compared against System.currentTimeMillis; Long.MAX_VALUE
     * marks a manual boost with no expiry.
     */
    private long manualBoostEndTime = 0; // 0 = pas de boost manuel

    public BoostManager(Salaires plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Drops any manual boost, since it lives only in memory; every other source is reread from the
     * configuration on each call and needs no reset.
     */
    public void reload() {
        manualBoostMultiplier = 1.0;
        manualBoostEndTime = 0;
    }

    /**
     * Retourne le multiplicateur total actif (le plus haut parmi tous les boosts activés).
     */
    public double getTotalMultiplier() {
        double multiplier = 1.0;
        FileConfiguration cfg = plugin.getConfigManager().getConfig();

        // Master switch: when false, the result is 1.0 even while a manual boost is active.
        if (!cfg.getBoolean("booster.enabled", true)) return multiplier;

        // Boost manuel
        if (isManualBoostActive()) {
            // Math.max means a manual value below 1.0 cannot lower the result.
            multiplier = Math.max(multiplier, manualBoostMultiplier);
        }

        // Boost global
        if (cfg.getBoolean("booster.global.enabled", false)) {
            double gm = cfg.getDouble("booster.global.multiplier", 1.0);
            // Sources are compared, not multiplied: with global 1.5 and hourly 1.2 both active,
            // the result is 1.5, not 1.8.
            if (gm > 1.0) multiplier = Math.max(multiplier, gm);
        }

        // Boost horaire
        if (cfg.getBoolean("booster.hourly.enabled", false)) {
            double hm = getHourlyMultiplier();
            if (hm > 1.0) multiplier = Math.max(multiplier, hm);
        }

        // Boost hebdomadaire
        if (cfg.getBoolean("booster.weekly.enabled", false)) {
            double wm = getWeeklyMultiplier();
            if (wm > 1.0) multiplier = Math.max(multiplier, wm);
        }

        // Boost mensuel
        if (cfg.getBoolean("booster.monthly.enabled", false)) {
            double mm = getMonthlyMultiplier();
            if (mm > 1.0) multiplier = Math.max(multiplier, mm);
        }

        // Boost spécial (dates précises)
        if (cfg.getBoolean("booster.special.enabled", false)) {
            double sm = getSpecialMultiplier();
            if (sm > 1.0) multiplier = Math.max(multiplier, sm);
        }

        return multiplier;
    }

    private double getHourlyMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();
        int start = cfg.getInt("booster.hourly.start-hour", 18);
        int end = cfg.getInt("booster.hourly.end-hour", 22);
        List<String> days = cfg.getStringList("booster.hourly.days");
        String today = now.getDayOfWeek().name();

        // An empty list means every day. Entries are compared with DayOfWeek.name(), so they must
        // be uppercase English names such as FRIDAY.
        if (!days.isEmpty() && !days.contains(today)) return 1.0;

        // The end hour is exclusive. When start is greater than end, the window wraps past
        // midnight: start 22 and end 2 give hours 22, 23, 0 and 1. Equal values give an empty
        // window.
        boolean inRange = start <= end
                ? (hour >= start && hour < end)
                : (hour >= start || hour < end);

        return inRange ? cfg.getDouble("booster.hourly.multiplier", 1.2) : 1.0;
    }

    private double getWeeklyMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        LocalDateTime now = LocalDateTime.now();
        // Uppercased so that a lowercase day in the configuration still matches DayOfWeek.name().
        String day = cfg.getString("booster.weekly.day", "MONDAY").toUpperCase();
        String time = cfg.getString("booster.weekly.time", "20:00");

        if (!now.getDayOfWeek().name().equals(day)) return 1.0;

        try {
            LocalTime boostTime = LocalTime.parse(time,
                    DateTimeFormatter.ofPattern("HH:mm"));
            LocalTime nowTime = now.toLocalTime();
            // Actif pendant 1h à partir de l'heure indiquée
            if (nowTime.isAfter(boostTime) && nowTime.isBefore(boostTime.plusHours(1))) {
                return cfg.getDouble("booster.weekly.multiplier", 1.5);
            }
        } catch (Exception e) { plugin.getLogger().warning("Invalid booster.weekly.time: " + time); }
        return 1.0;
    }

    private double getMonthlyMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        int day = cfg.getInt("booster.monthly.day", 1);
        // Only the day number is compared, so a day such as 31 matches only in months that have
        // one.
        return LocalDate.now().getDayOfMonth() == day
                ? cfg.getDouble("booster.monthly.multiplier", 2.0)
                : 1.0;
    }

    private double getSpecialMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        LocalDate today = LocalDate.now();
        // Builds a zero-padded month-day key: 5 March gives 03-05. Event day lists must use this
        // exact form.
        String todayStr = String.format("%02d-%02d",
                today.getMonthValue(), today.getDayOfMonth());

        ConfigurationSection events = cfg.getConfigurationSection("booster.special.events");
        if (events == null) return 1.0;

        // The first event in key order whose days contain today wins, even if a later event has a
        // higher multiplier. A missing multiplier gives 1.0, which the caller then ignores.
        for (String event : events.getKeys(false)) {
            List<String> days = cfg.getStringList("booster.special.events." + event + ".days");
            if (days.contains(todayStr)) {
                return cfg.getDouble("booster.special.events." + event + ".multiplier", 1.0);
            }
        }
        return 1.0;
    }

    // ─── Boost manuel ────────────────────────────────────────────────────────

    public void setManualBoost(double multiplier, long durationMinutes) {
        this.manualBoostMultiplier = multiplier;
        // A duration of zero or less means no expiry. For example, 30 minutes gives now +
        // 1,800,000 ms.
        this.manualBoostEndTime = durationMinutes > 0
                ? System.currentTimeMillis() + durationMinutes * 60_000L
                : Long.MAX_VALUE;
    }

    public void clearManualBoost() {
        this.manualBoostMultiplier = 1.0;
        this.manualBoostEndTime = 0;
    }

    public boolean isManualBoostActive() {
        // An end time of 0 means inactive; Long.MAX_VALUE stays active until clearManualBoost or
        // reload.
        return manualBoostEndTime > 0 && System.currentTimeMillis() < manualBoostEndTime;
    }

    /**
     * Returns the stored value even after expiry, so callers should check isManualBoostActive
     * first.
     */
    public double getManualBoostMultiplier() { return manualBoostMultiplier; }
}
