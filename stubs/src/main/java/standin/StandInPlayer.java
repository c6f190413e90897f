// Stand-in for a player of a Bukkit server, which cannot be had here: named, identified and granted
// permissions at the stand-in server's console.
package standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.entity.Player;

class StandInPlayer implements Player {

    private final String name;
    private final UUID uuid;
    private final PrintStream out;
    final Set<String> permissions = ConcurrentHashMap.newKeySet();
    volatile boolean online;
    volatile boolean played;
    volatile boolean afk;
    volatile String world = "world";
    volatile String group = "default";

    StandInPlayer(String name, PrintStream out) {
        this.name = name;
        // The UUID an offline-mode server derives from the name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public World getWorld() { return () -> world; }
    @Override public void sendMessage(String message) { out.println(name + ": " + message); }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
}
