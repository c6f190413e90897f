// Stand-in for a plugin that the Salaires plugin looks up by name (Vault, LuckPerms, PlaceholderAPI),
// which cannot be had here: it only stands in the server's plugin list.
package standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class StandInPlugin implements Plugin {

    private final PluginDescriptionFile description;

    public StandInPlugin(String name) {
        this.description = new PluginDescriptionFile(name, "stand-in", getClass().getName());
    }

    @Override public PluginDescriptionFile getDescription() { return description; }
    /**
     * Null here, where a loaded plugin's data folder is plugins/<name>.
     */
    @Override public File getDataFolder() { return null; }
    @Override public Logger getLogger() { return Logger.getLogger(description.getName()); }
    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public void onEnable() {}
    @Override public void onDisable() {}
}
