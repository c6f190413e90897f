package fr.jalravik.salaires.manager;

import fr.jalravik.salaires.Salaires;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages from messages.yml in the data folder, written from the jar when absent.
 */
public class LangManager {

    private final Salaires plugin;
    private FileConfiguration messages;

    public LangManager(Salaires plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // Writes the bundled copy only when no file exists, so edits are never overwritten.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Prefix plus the message, with each pairs[i] replaced by pairs[i + 1]; a missing key gives
     * the key itself.
     */
    public String get(String key, String... pairs) {
        // Colour codes are translated before replacement, so an "&" in a replacement value stays
        // literal.
        String message = getPrefix() + color(messages.getString(key, key));
        // A trailing placeholder with no value after it is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            message = message.replace(pairs[i], pairs[i + 1]);
        }
        return message;
    }

    /** The lines of a list message, without the prefix. */
    public List<String> getList(String key) {
        // A missing key gives an empty list, so nothing is sent.
        return messages.getStringList(key).stream().map(this::color).collect(Collectors.toList());
    }

    public String getPrefix() {
        return color(plugin.getConfigManager().getPrefix());
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
