// Stand-in for the Essentials plugin, which cannot be had here: only the AFK state that the Salaires
// plugin reads by reflection, toggled at the stand-in server's console.
package standin;

import org.bukkit.entity.Player;

public class Essentials extends StandInPlugin {

    public Essentials() {
        super("Essentials");
    }

    public User getUser(Player player) {
        return new User(((StandInPlayer) player).afk);
    }

    public static class User {

        private final boolean afk;

        User(boolean afk) { this.afk = afk; }

        public boolean isAfk() { return afk; }
    }
}
