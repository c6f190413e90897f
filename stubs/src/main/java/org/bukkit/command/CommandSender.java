// Stand-in for the Bukkit API, which cannot be had here: only the members the plugin and the stand-in server use.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String permission);
}
