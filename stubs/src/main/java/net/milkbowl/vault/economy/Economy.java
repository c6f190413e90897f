// Stand-in for Vault's API, which cannot be had here: only the members the plugin calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
    double getBalance(OfflinePlayer player);
}
