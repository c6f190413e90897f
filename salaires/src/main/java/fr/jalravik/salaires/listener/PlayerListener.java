/*
 * Reacts to player joins and quits. Both events pass the player's UUID to the salary manager. On
 * join, the player may also get an update notice, and, when offline payment is enabled, one
 * payment covering every whole interval since their last recorded payment.
 */
package fr.jalravik.salaires.listener;

import fr.jalravik.salaires.Salaires;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final Salaires plugin;

    public PlayerListener(Salaires plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        plugin.getSalaryManager().recordJoin(player.getUniqueId());

        if (plugin.getUpdateChecker() != null) {
            plugin.getUpdateChecker().notifyPlayer(player);
        }

        // Offline catch-up: only when enabled in the config
        if (!plugin.getConfigManager().isOfflinePayment()) return;

        long lastPayment = plugin.getDatabase().getLastPayment(player.getUniqueId());
        if (lastPayment == 0) return; // no recorded payment — nothing to catch up

        long now         = System.currentTimeMillis();
        long intervalMs  = plugin.getConfigManager().getPaymentIntervalSeconds() * 1000L;
        // Integer division counts whole intervals only. With a 3600 s interval and the last
        // payment 2.5 h ago, 9,000,000 / 3,600,000 gives 2 missed payments.
        long missed      = (now - lastPayment) / intervalMs;
        if (missed <= 0) return;

        double base = plugin.getSalaryManager().resolveBaseSalary(player);
        if (base <= 0) return;

        double boost      = plugin.getBoostManager().getTotalMultiplier();
        double bonus      = plugin.getConfigManager().isBonusEnabled()
                && player.hasPermission(plugin.getConfigManager().getBonusPermission())
                ? plugin.getConfigManager().getBonusMultiplier() : 1.0;
        // For example, base 100, missed 2, boost 1.5 and bonus 2.0 give 600.
        double total      = base * missed * boost * bonus;

        plugin.getEconomy().depositPlayer(player, total);
        plugin.getDatabase().addToTotal(player.getUniqueId(), total);
        // Resetting the last payment to now keeps the same intervals from being paid again on the
        // next join. Any leftover part of an interval is dropped.
        plugin.getDatabase().setLastPayment(player.getUniqueId(), now);

        player.sendMessage(plugin.getLangManager().get("salary.offline-payment",
                "%player%", player.getName(),
                "%amount%", String.format("%.2f", total)));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getSalaryManager().recordQuit(event.getPlayer().getUniqueId());
    }
}
