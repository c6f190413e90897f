// Stand-in for a Bukkit server, which cannot be had here: it loads one plugin jar or classes folder
// as a server does, runs what the plugin hands over (events, tasks, services, commands) and stands
// in for the Vault, LuckPerms, PlaceholderAPI and Essentials plugins. Console lines come from
// standard input; see the README for the list.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {

    private record Handling(Plugin plugin, Object listener, Method method) {}

    private final File folder;
    private final PrintStream out;
    private final ExecutorService main = Executors.newSingleThreadExecutor(daemon("Server thread"));
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(2, daemon("Async task"));
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final Set<Plugin> enabled = ConcurrentHashMap.newKeySet();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<Handling> handlers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { out.println(message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    /** The plugins named in {@code without} are left out, as if not installed. */
    public StandInServer(File folder, Set<String> without, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        if (!without.contains("Vault")) {
            Plugin vault = standIn(new StandInPlugin("Vault"));
            register(Economy.class, new Economy() {
                @Override
                public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
                    return new EconomyResponse(amount, balances.merge(player.getUniqueId(), amount, Double::sum));
                }

                @Override
                public double getBalance(OfflinePlayer player) {
                    return balances.getOrDefault(player.getUniqueId(), 0.0);
                }
            }, vault, ServicePriority.Normal);
        }
        if (!without.contains("LuckPerms")) {
            Plugin luckPerms = standIn(new StandInPlugin("LuckPerms"));
            // Every other method of these interfaces throws UnsupportedOperationException, and
            // getUser gives a User for any UUID, where LuckPerms gives null for a user that is not
            // loaded.
            register(LuckPerms.class, answering(LuckPerms.class, "getUserManager", lp ->
                    answering(UserManager.class, "getUser", user ->
                            answering(User.class, "getPrimaryGroup", group -> groupOf((UUID) user[0])))),
                    luckPerms, ServicePriority.Normal);
        }
        if (!without.contains("PlaceholderAPI")) standIn(new StandInPlugin("PlaceholderAPI"));
        if (!without.contains("Essentials")) standIn(new Essentials());
    }

    private Plugin standIn(Plugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
        return plugin;
    }

    /** A proxy that answers one method and refuses every other. */
    private static <T> T answering(Class<T> type, String method, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, called, args) -> {
            if (!called.getName().equals(method)) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + called.getName() + " is not stood in for");
            }
            return answer.apply(args);
        }));
    }

    private String groupOf(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid))
                .map(p -> p.group).findFirst().orElse("default");
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    // ─── Loading ─────────────────────────────────────────────────────────────

    /** Loads a plugin jar or classes folder as a server does, then enables it on the main thread. */
    public void load(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        PluginDescriptionFile description = new PluginDescriptionFile(
                yml.getString("name", null), yml.getString("version", null), yml.getString("main", null));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();

        Map<String, PluginCommand> declared = new HashMap<>();
        ConfigurationSection section = yml.getConfigurationSection("commands");
        // Unlike Bukkit, plugin.yml aliases and plugin-name prefixed labels are not registered,
        // and a later plugin's command of the same name replaces an earlier one in the shared map.
        if (section != null) section.getKeys(false).forEach(name -> declared.put(name.toLowerCase(), new PluginCommand(name, plugin)));
        commands.putAll(declared);

        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader,
                logger(description.getName()), declared);
        plugins.put(description.getName(), plugin);
        onMain(() -> {
            enabled.add(plugin);
            plugin.onEnable();
        });
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** Disables every enabled plugin, then stops the server's threads. */
    public void stop() {
        onMain(() -> enabled.forEach(this::disablePlugin));
        async.shutdownNow();
        main.shutdownNow();
    }

    // ─── Console ─────────────────────────────────────────────────────────────

    /** Runs one console line on the main thread and returns once it is done. */
    public void dispatch(String line) {
        onMain(() -> {
            try {
                handle(line.stripLeading());
            } catch (RuntimeException e) {
                out.println("[SEVERE] Could not run '" + line + "': " + e);
            }
        });
    }

    private void handle(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "" -> { }
            case "as" -> {
                StandInPlayer player = player(words[1]);
                if (player.online) command(player, rest(line, 2));
                else out.println(player.getName() + " is not online");
            }
            case "join" -> {
                StandInPlayer player = player(words[1]);
                player.world = words.length > 2 ? words[2] : "world";
                player.online = true;
                player.played = true;
                callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                StandInPlayer player = player(words[1]);
                callEvent(new PlayerQuitEvent(player));
                player.online = false;
            }
            case "perm" -> player(words[1]).permissions.add(words[2]);
            case "group" -> player(words[1]).group = words[2];
            case "afk" -> {
                StandInPlayer player = player(words[1]);
                player.afk = !player.afk;
                out.println(player.getName() + (player.afk ? " is now AFK" : " is no longer AFK"));
            }
            case "papi" -> out.println(PlaceholderAPI.setPlaceholders(player(words[1]), rest(line, 2)));
            case "tab" -> {
                String[] typed = rest(line, 1).split(" ", -1);
                PluginCommand command = commands.get(typed[0].toLowerCase());
                if (command == null) out.println("Unknown command: " + typed[0]);
                else out.println(String.join(", ", command.tabComplete(console, typed[0], Arrays.copyOfRange(typed, 1, typed.length))));
            }
            case "balance" -> out.printf("%s: %.2f%n", words[1], load(Economy.class).getBalance(player(words[1])));
            default -> command(console, line);
        }
    }

    private static String rest(String line, int skipped) {
        String[] parts = line.split(" +", skipped + 1);
        return parts.length > skipped ? parts[skipped] : "";
    }

    private void command(CommandSender sender, String line) {
        String[] words = line.split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || !enabled.contains(command.getPlugin())) {
            out.println("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name, out));
    }

    private void onMain(Runnable task) {
        try {
            main.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            out.println("[SEVERE] " + e.getCause());
            e.getCause().printStackTrace(out);
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File("run");
        Set<String> without = new HashSet<>();
        File plugin = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--without" -> without.add(args[++i]);
                case "--folder" -> folder = new File(args[++i]);
                default -> plugin = new File(args[i]);
            }
        }
        if (plugin == null) {
            System.err.println("usage: java -jar salaires-stubs.jar [--folder DIR] [--without PLUGIN]... PLUGIN.jar");
            System.exit(2);
        }
        StandInServer server = new StandInServer(folder, without, System.out);
        server.load(plugin);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.dispatch(line);
        }
        server.stop();
    }

    // ─── Server ──────────────────────────────────────────────────────────────

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) { return player(name); }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().stream().filter(p -> p.played).toArray(OfflinePlayer[]::new);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches, where Bukkit also falls back to the online
        // player whose name starts with the given text.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }

    // ─── Plugins and events ──────────────────────────────────────────────────

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Unlike Bukkit, the plugin's tasks keep running and its services stay registered, and its
        // event handlers are removed before onDisable runs rather than after.
        if (!enabled.remove(plugin)) return;
        handlers.removeIf(handling -> handling.plugin() == plugin);
        plugin.onDisable();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are found, not inherited public ones
        // as in Bukkit, and handlers run in registration order with no priorities.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handling(plugin, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Handling handling : handlers) {
            // A handler whose parameter is a supertype such as PlayerEvent receives every event of
            // that type here, where Bukkit refuses to register it because PlayerEvent has no
            // handler list.
            if (!handling.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handling.method().invoke(handling.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                out.println("[SEVERE] Could not pass " + event.getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace(out);
            }
        }
    }

    // ─── Services ────────────────────────────────────────────────────────────

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // A later registration replaces an earlier one whatever its priority, where Bukkit keeps
        // them all and returns the highest-priority one.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    // ─── Scheduler: one main thread, async tasks on others, 50 ms to a tick ──

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored, so a disabled plugin can still schedule tasks, where
        // Bukkit refuses them, and tasks are not tied to the plugin for later cancellation.
        return cancelling(main.submit(logged(task)));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return cancelling(async.submit(logged(task)));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero or less makes the executor throw IllegalArgumentException, where Bukkit
        // turns zero into one tick and runs a negative period once; for example delay 20 and
        // period 100 give 1000 ms and 5000 ms.
        return cancelling(async.scheduleAtFixedRate(logged(task), delay * 50, period * 50, TimeUnit.MILLISECONDS));
    }

    private static BukkitTask cancelling(Future<?> future) {
        return () -> future.cancel(false);
    }

    /** A task that throws is logged and, when repeating, runs again, as on a server. */
    private Runnable logged(Runnable task) {
        return () -> {
            try {
                // Only RuntimeException is caught, so an Error goes unlogged and ends a repeating
                // task, where Bukkit logs any Throwable and keeps the task.
                task.run();
            } catch (RuntimeException e) {
                out.println("[SEVERE] A task threw " + e);
                e.printStackTrace(out);
            }
        };
    }
}
