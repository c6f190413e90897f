// Stand-in for the Bukkit API, which cannot be had here: only the members the plugin and the stand-in server use.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
