/*
 * Handles the operator command that reloads the plug-in's configuration or ends one player's
 * trade, and completes its arguments. onCommand tests the argument count together with the first
 * word, so "reload" needs exactly one argument and "cancel" exactly two, and anything else returns
 * false. A cancel looks the named player up among those online, asks the TradeManager for that
 * player's TradeSession and cancels it with a reason. Tab completion offers the two subcommands,
 * then online names, narrowed by TradeCommand.startingWith.
 */
package com.tellatro.lost;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** /tradeadmin reload | cancel <player>, for operators. */
public class TradeAdminCommand implements CommandExecutor, TabCompleter {

    private final TradeManager manager;

    public TradeAdminCommand(TradeManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // equalsIgnoreCase lets "Reload" work too, and the length test sends "reload x" on to the
        // usage.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Every setting is read when it is used, so the reloaded values apply at once.
            manager.getPlugin().reloadConfig();
            sender.sendMessage(ChatColor.GREEN + "[Trade] Config reloaded.");
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("cancel")) {
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "[Trade] No player named " + args[1] + " is online.");
                return true;
            }
            TradeSession session = manager.getSession(target);
            if (session == null) {
                sender.sendMessage(ChatColor.YELLOW + "[Trade] " + target.getName() + " isn't in a trade.");
                return true;
            }
            // Both players get their offers back.
            session.cancel("An admin cancelled the trade.");
            sender.sendMessage(ChatColor.GREEN + "[Trade] Cancelled " + target.getName() + "'s trade.");
            return true;
        }
        // false makes the server show the usage from plugin.yml
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.add("reload");
            options.add("cancel");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("cancel")) {
            // Every online player is offered here, the sender included, unlike /trade's
            // completion.
            for (Player online : Bukkit.getOnlinePlayers()) options.add(online.getName());
        }
        // The server always passes at least one word when completing, so the last element is the
        // word being typed; an empty word keeps every option.
        return TradeCommand.startingWith(options, args[args.length - 1]);
    }
}
