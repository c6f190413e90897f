// Stand-in for the Bukkit API, which cannot be had here: only the members the plugin and the stand-in server use.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
    <T> T load(Class<T> service);
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
}
