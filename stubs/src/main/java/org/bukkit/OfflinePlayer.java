// Stand-in for the Bukkit API, which cannot be had here: only the members the plugin and the stand-in server use.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    Player getPlayer();
}
