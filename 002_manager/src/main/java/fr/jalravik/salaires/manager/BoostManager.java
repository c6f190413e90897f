/*
 * Works out the salary multiplier from a manual boost held in memory plus five boosts that follow
 * the configuration: global, hourly, weekly, monthly and special events. It returns the largest
 * active multiplier, never their product. The configuration is read again on each call, so edits
 * take effect once ConfigManager reloads. setManualBoost stores a multiplier and an absolute end
 * time, isManualBoostActive compares that end time with the clock, and reload or clearManualBoost
 * reset both. Each scheduled boost has its own enabled flag, and the master booster.enabled switch
 * sits above them all. Times use the JVM default zone through LocalDateTime.now() and
 * LocalDate.now().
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
    /**
     * Counts only while manualBoostEndTime makes isManualBoostActive true.
     */
    private double manualBoostMultiplier = 1.0;
    /**
     * Epoch milliseconds at which the manual boost ends: 0 means no boost and Long.MAX_VALUE means
     * it never expires.
     */
    private long manualBoostEndTime = 0;

    public BoostManager(Salaires plugin) {
        this.plugin = plugin;
        // The constructor depends on reload to put the manual boost fields into their reset state.
        reload();
    }

    public void reload() {
        // Reset manual boost on reload
        this.manualBoostMultiplier = 1.0;
        // Only the in-memory manual boost is reset, so a boost set by command is lost on reload;
        // scheduled boosts are re-read from config on each call anyway.
        this.manualBoostEndTime = 0;
    }

    /**
     * Returns the highest active multiplier.
     */
    public double getTotalMultiplier() {
        // Because the result starts at 1.0 and only rises through Math.max, a manual multiplier
        // below 1.0 is ignored, and so is a scheduled one, since each needs to exceed 1.0 first.
        double best = 1.0;
        FileConfiguration cfg = plugin.getConfigManager().getConfig();

        // With the master switch off, the result is 1.0 even while a manual boost is active.
        if (!cfg.getBoolean("booster.enabled", true)) return best;

        // Manual boost
        if (isManualBoostActive()) {
            // Boosts do not stack: a manual 1.5 and a global 2.0 together give 2.0, not 3.0.
            best = Math.max(best, manualBoostMultiplier);
        }

        // Global boost
        if (cfg.getBoolean("booster.global.enabled", false)) {
            double globalMult = cfg.getDouble("booster.global.multiplier", 1.0);
            if (globalMult > 1.0) best = Math.max(best, globalMult);
        }

        // Hourly boost
        if (cfg.getBoolean("booster.hourly.enabled", false)) {
            double hourlyMult = getHourlyMultiplier();
            if (hourlyMult > 1.0) best = Math.max(best, hourlyMult);
        }

        // Weekly boost
        if (cfg.getBoolean("booster.weekly.enabled", false)) {
            double weeklyMult = getWeeklyMultiplier();
            if (weeklyMult > 1.0) best = Math.max(best, weeklyMult);
        }

        // Monthly boost
        if (cfg.getBoolean("booster.monthly.enabled", false)) {
            double monthlyMult = getMonthlyMultiplier();
            if (monthlyMult > 1.0) best = Math.max(best, monthlyMult);
        }

        // Special events
        if (cfg.getBoolean("booster.special.enabled", false)) {
            double specialMult = getSpecialMultiplier();
            if (specialMult > 1.0) best = Math.max(best, specialMult);
        }

        return best;
    }

    private double getHourlyMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        LocalDateTime now = LocalDateTime.now();
        int currentHour = now.getHour();
        int startHour = cfg.getInt("booster.hourly.start-hour", 18);
        int endHour = cfg.getInt("booster.hourly.end-hour", 22);

        List<String> days = cfg.getStringList("booster.hourly.days");
        String currentDay = now.getDayOfWeek().name();
        // An empty list allows every day; entries must match DayOfWeek.name() exactly, so they
        // must be uppercase English names such as FRIDAY.
        if (!days.isEmpty() && !days.contains(currentDay)) return 1.0;

        // The end hour is exclusive. When start is greater than end, the window wraps past
        // midnight: start 22 and end 2 cover hours 22, 23, 0 and 1. Equal start and end cover no
        // hour.
        boolean inWindow = startHour <= endHour
                ? currentHour >= startHour && currentHour < endHour
                : currentHour >= startHour || currentHour < endHour;

        return inWindow ? cfg.getDouble("booster.hourly.multiplier", 1.2) : 1.0;
    }

    private double getWeeklyMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        LocalDateTime now = LocalDateTime.now();
        // Only the day is uppercased, so "friday" matches, while the time string must already be
        // in HH:mm form.
        String boostDay = cfg.getString("booster.weekly.day", "MONDAY").toUpperCase();
        String boostTime = cfg.getString("booster.weekly.time", "20:00");

        if (!now.getDayOfWeek().name().equals(boostDay)) return 1.0;

        try {
            // The pattern needs a two-digit hour such as "08:00"; a value that does not parse logs
            // a warning on every call and yields 1.0.
            LocalTime boost = LocalTime.parse(boostTime, DateTimeFormatter.ofPattern("HH:mm"));
            LocalTime current = now.toLocalTime();
            LocalTime afterBoost = boost.plusHours(1);
            // The boost lasts one hour after the configured time, with both ends exclusive: for
            // 20:00, 20:30 counts but exactly 20:00:00.000 does not.
            if (current.isAfter(boost) && current.isBefore(afterBoost)) {
                return cfg.getDouble("booster.weekly.multiplier", 1.5);
            }
        } catch (Exception e) { plugin.getLogger().warning("Invalid booster.weekly.time: " + boostTime); }
        return 1.0;
    }

    private double getMonthlyMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        int boostDay = cfg.getInt("booster.monthly.day", 1);
        int currentDay = LocalDate.now().getDayOfMonth();
        // The day of the month is compared alone, so a configured 31 matches only in months that
        // have a 31st.
        if (currentDay == boostDay) {
            return cfg.getDouble("booster.monthly.multiplier", 2.0);
        }
        return 1.0;
    }

    private double getSpecialMultiplier() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        LocalDate today = LocalDate.now();
        // 14 February becomes "02-14", so event day entries must use this zero-padded month-day
        // form.
        String todayStr = String.format("%02d-%02d", today.getMonthValue(), today.getDayOfMonth());

        ConfigurationSection events = cfg.getConfigurationSection("booster.special.events");
        if (events == null) return 1.0;

        // The first event in key order whose days include today wins, even if a later match has a
        // higher multiplier.
        for (String event : events.getKeys(false)) {
            List<String> days = cfg.getStringList("booster.special.events." + event + ".days");
            if (days.contains(todayStr)) {
                return cfg.getDouble("booster.special.events." + event + ".multiplier", 1.0);
            }
        }
        return 1.0;
    }

    // ── Manual boosts ──────────────────────────────────────────────────────

    public void setManualBoost(double multiplier, long durationMinutes) {
        this.manualBoostMultiplier = multiplier;
        // A duration of 0 or less makes a boost with no expiry; 30 minutes gives now plus
        // 1,800,000 ms.
        this.manualBoostEndTime = durationMinutes > 0
                ? System.currentTimeMillis() + (durationMinutes * 60_000L)
                : Long.MAX_VALUE;
    }

    public void clearManualBoost() {
        this.manualBoostMultiplier = 1.0;
        this.manualBoostEndTime = 0;
    }

    public boolean isManualBoostActive() {
        // Once the end time passes, the boost stops being active without any reset of the fields.
        return manualBoostEndTime > 0 && System.currentTimeMillis() < manualBoostEndTime;
    }

    /**
     * Returns the stored value even after expiry, so callers should check isManualBoostActive
     * first.
     */
    public double getManualBoostMultiplier() { return manualBoostMultiplier; }
}
