/*
 * Finds out on a background task whether a newer version is published, then tells the console and,
 * on join, permitted players. check reads the first line from the configured address and keeps it
 * in latestVersion only when it differs from the running version. notifyPlayer reads that field on
 * the calling thread and sends nothing while it is still null.
 */
package fr.jalravik.salaires.util;

import fr.jalravik.salaires.Salaires;
import fr.jalravik.salaires.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Asks update-notifier.url for the newest version, given as plain text on its first line.
 */
public class UpdateChecker {

    private final Salaires plugin;
    /**
     * Volatile because the asynchronous task writes it and notifyPlayer reads it on another
     * thread.
     */
    private volatile String latestVersion;

    public UpdateChecker(Salaires plugin) {
        this.plugin = plugin;
    }

    /** Runs off the main thread; a failed check logs one warning and changes nothing. */
    public void check() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String current = plugin.getDescription().getVersion();
            String address = plugin.getConfigManager().getConfig().getString("update-notifier.url", "");
            // An empty or malformed address makes new URL throw MalformedURLException, which is an
            // IOException, so it ends in the warning below.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    new URL(address).openStream(), StandardCharsets.UTF_8))) {
                String latest = in.readLine();
                if (latest == null) throw new IOException("empty answer");
                latest = latest.trim();
                // An equal version leaves latestVersion null, so no player is ever told.
                if (latest.equals(current)) return;
                latestVersion = latest;
                if (plugin.getConfigManager().isUpdateNotifyConsole()) {
                    plugin.getLogger().warning("A new version is available: " + latest + " (running " + current + ").");
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Update check failed: " + e.getMessage());
            }
        });
    }

    public void notifyPlayer(Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        if (latestVersion == null || !cfg.isUpdateNotifyOnJoin() || !player.hasPermission("salaire.admin.update")) return;
        player.sendMessage(plugin.getLangManager().get("update.available",
                "%current%", plugin.getDescription().getVersion(),
                "%latest%", latestVersion));
    }
}
