// Stand-in for the Bukkit API, which cannot be had here: only the members the plugin and the stand-in server use.
package org.bukkit;

/**
 * No colour constants here, unlike Bukkit's ChatColor.
 */
public enum ChatColor {
    ;

    /** Turns each {@code altChar} that stands before a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00A7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
