/*
 * Handles /salaires by sending the first argument, case-insensitively, to a handler for time,
 * check, reload, set, give or reset. No arguments or "help" prints the help list. Each handler
 * checks a permission, parses its arguments, calls the salary manager, database or economy through
 * the plugin, and replies with LangManager messages whose placeholders are filled with values.
 * Every path returns true, so Bukkit never prints the descriptor usage text. Tab completion offers
 * subcommand names and, for check, set and give, the names of online players.
 */
package fr.jalravik.salaires.command;

import fr.jalravik.salaires.Salaires;
import fr.jalravik.salaires.manager.LangManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SalairesCommand implements CommandExecutor, TabCompleter {

    private final Salaires plugin;

    public SalairesCommand(Salaires plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LangManager lang = plugin.getLangManager();

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            lang.getList("help").forEach(sender::sendMessage);
            return true;
        }

        // Lower-casing lets "RELOAD" match. Any unknown word gets the invalid-command message.
        switch (args[0].toLowerCase()) {
            case "time"   -> { return handleTime(sender); }
            case "check"  -> { return handleCheck(sender, args); }
            case "reload" -> { return handleReload(sender); }
            case "set"    -> { return handleSet(sender, args); }
            case "give"   -> { return handleGive(sender, args); }
            case "reset"  -> { return handleReset(sender, args); }
            default -> {
                sender.sendMessage(lang.get("command.invalid-command"));
                return true;
            }
        }
    }

    private boolean handleTime(CommandSender sender) {
        LangManager lang = plugin.getLangManager();
        // Players pass without a permission check. Only non-player senders need salaire.user.time.
        if (!(sender instanceof Player) && !sender.hasPermission("salaire.user.time")) {
            sender.sendMessage(lang.get("command.no-permission"));
            return true;
        }
        long seconds = plugin.getSalaryManager().getSecondsUntilNextPayment();
        sender.sendMessage(lang.get("time.remaining", "%time%", formatTime(seconds)));
        return true;
    }

    private boolean handleCheck(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLangManager();

        // With no target name, a player sees their own salary from resolveBaseSalary. The console
        // has no self and gets a usage line instead.
        if (args.length == 1) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage("&cUsage: /salaires check <player>");
                return true;
            }
            double salary = plugin.getSalaryManager().resolveBaseSalary(p);
            sender.sendMessage(lang.get("check.self", "%amount%", String.format("%.2f", salary)));
        } else {
            // The admin permission is required only when a target name is given.
            if (!sender.hasPermission("salaire.admin.check")) {
                sender.sendMessage(lang.get("command.no-permission"));
                return true;
            }
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            double salary = plugin.getDatabase().getSalary(target.getUniqueId());
            // A negative stored value is treated as no custom salary, so the configured default is
            // shown. For example, -1 is replaced by getDefaultSalary().
            if (salary < 0) salary = plugin.getConfigManager().getDefaultSalary();
            sender.sendMessage(lang.get("check.other",
                    "%player%", args[1],
                    "%amount%", String.format("%.2f", salary)));
        }
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        LangManager lang = plugin.getLangManager();
        if (!sender.hasPermission("salaire.admin.reload")) {
            sender.sendMessage(lang.get("command.no-permission"));
            return true;
        }
        // Any exception from reloading is caught, logged with its message, and reported as a
        // failure instead of reaching Bukkit.
        try {
            plugin.reload();
            sender.sendMessage(lang.get("reload.success"));
        } catch (Exception e) {
            sender.sendMessage(lang.get("reload.failure"));
            plugin.getLogger().severe("Reload error: " + e.getMessage());
        }
        return true;
    }

    private boolean handleSet(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLangManager();
        if (!sender.hasPermission("salaire.admin.set")) {
            sender.sendMessage(lang.get("command.no-permission"));
            return true;
        }
        // Needs /salaires set <player> <amount>, so three arguments including "set".
        if (args.length < 3) {
            sender.sendMessage(lang.get("command.invalid-command"));
            return true;
        }

        double amount;
        try {
            // parseDouble also accepts forms like "1e3" (1000.0). Only unparsable text reaches the
            // invalid-value message.
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(lang.get("command.invalid-value", "%value%", args[2]));
            return true;
        }

        // Looking up by name through getOfflinePlayer lets a salary be set for a player who is not
        // online. The value is stored under their UUID.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        plugin.getDatabase().setSalary(target.getUniqueId(), amount);
        sender.sendMessage(lang.get("set.success",
                "%player%", args[1],
                "%amount%", String.format("%.2f", amount)));
        return true;
    }

    private boolean handleGive(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLangManager();
        if (!sender.hasPermission("salaire.admin.give")) {
            sender.sendMessage(lang.get("command.no-permission"));
            return true;
        }
        if (args.length < 3) {
            sender.sendMessage(lang.get("command.invalid-command"));
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(lang.get("command.invalid-value", "%value%", args[2]));
            return true;
        }

        // Unlike set, give needs the target online. getPlayer returns null otherwise, which leads
        // to give.failure.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(lang.get("give.failure"));
            return true;
        }

        // The money is deposited first, then the same amount is added to the player's stored
        // total.
        plugin.getEconomy().depositPlayer(target, amount);
        plugin.getDatabase().addToTotal(target.getUniqueId(), amount);
        sender.sendMessage(lang.get("give.success",
                "%player%", target.getName(),
                "%amount%", String.format("%.2f", amount)));
        return true;
    }

    private boolean handleReset(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLangManager();
        if (!sender.hasPermission("salaire.admin.reset")) {
            sender.sendMessage(lang.get("command.no-permission"));
            return true;
        }
        // The reset runs only when the second argument is "confirm" (any case). Otherwise the
        // confirmation prompt is sent and nothing is deleted.
        if (args.length < 2 || !args[1].equalsIgnoreCase("confirm")) {
            sender.sendMessage(lang.get("reset.confirm"));
            return true;
        }
        try {
            // Deletes every stored salary, total and payment time.
            plugin.getDatabase().reset();
            sender.sendMessage(lang.get("reset.success"));
        } catch (Exception e) {
            sender.sendMessage(lang.get("reset.failure"));
        }
        return true;
    }

    /**
     * Under a minute gives "45s". Under an hour gives minutes and seconds, e.g. 125 gives "2m 5s".
     * From an hour up the seconds are dropped, e.g. 3725 gives "1h 2m".
     */
    private String formatTime(long seconds) {
        if (seconds < 60) return seconds + "s";
        return seconds < 3600
                ? (seconds / 60) + "m " + (seconds % 60) + "s"
                : (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Prefix match on the lower-cased input, so "re" offers reload and reset.
        if (args.length == 1) {
            List<String> subs = Arrays.asList("help", "time", "check", "reload", "set", "give", "reset");
            return subs.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Names come only from online players and match case-insensitively. For example, "st"
        // offers "Steve".
        if (args.length == 2 && (args[0].equalsIgnoreCase("check")
                || args[0].equalsIgnoreCase("set")
                || args[0].equalsIgnoreCase("give"))) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(OfflinePlayer::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
