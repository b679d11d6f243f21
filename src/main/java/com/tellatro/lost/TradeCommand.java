/*
 * Handles the player command for trading: with no arguments it opens the hub menu, accept, deny
 * and cancel go to the TradeManager, and any other first word is taken as the name of an online
 * player to ask. Only players may run it; the console gets a refusal and true, so no usage is
 * printed. Every other path also returns true and leaves the replies to the manager. Tab
 * completion offers the subcommands and the other players' names, or the requesters waiting on the
 * sender, and startingWith narrows that list to the typed prefix.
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

/**
 * /trade: alone it opens the "Trade" hub; /trade accept|deny [player], /trade cancel and
 * /trade <player> are the usages that the hub's Help button prints.
 */
public class TradeCommand implements CommandExecutor, TabCompleter {

    private final TradeManager manager;

    public TradeCommand(TradeManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "[Trade] Only players can trade.");
            return true;
        }
        Player p = (Player) sender;
        if (args.length == 0) {
            TradeGUI.openHub(p, manager);
            return true;
        }
        // A null name lets accept and deny take whichever request is pending.
        String name = args.length > 1 ? args[1] : null;
        // Lower-casing makes the subcommands case-free, and it means a player named accept, deny
        // or cancel can't be asked with /trade NAME.
        switch (args[0].toLowerCase()) {
            case "accept":
                manager.acceptTrade(p, name);
                break;
            case "deny":
                manager.denyTrade(p, name);
                break;
            case "cancel":
                // cancelTrade answers false when the player has no trade to end.
                if (!manager.cancelTrade(p)) {
                    p.sendMessage(ChatColor.YELLOW + "[Trade] You aren't in a trade.");
                }
                break;
            default:
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    p.sendMessage(ChatColor.RED + "[Trade] No player named " + args[0] + " is online.");
                } else {
                    manager.requestTrade(p, target);
                }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.add("accept");
            options.add("deny");
            options.add("cancel");
            for (Player online : Bukkit.getOnlinePlayers()) {
                // A player can't trade with themselves, so the sender's name is left out; the
                // console is no Player, matches nobody and sees every name.
                if (!online.equals(sender)) options.add(online.getName());
            }
        } else if (args.length == 2 && sender instanceof Player
                && (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("deny"))) {
            for (TradeRequest req : manager.getPendingRequests((Player) sender)) {
                options.add(req.requesterName);
            }
        }
        return startingWith(options, args[args.length - 1]);
    }

    /** The options that begin with what is typed, ignoring case. */
    static List<String> startingWith(List<String> options, String typed) {
        // removeIf edits the list it is given and returns that same list, so callers pass a fresh
        // list, as both onTabComplete methods do. Example: accept, deny, cancel, bob with "B"
        // typed leaves only bob.
        options.removeIf(option -> !option.toLowerCase().startsWith(typed.toLowerCase()));
        return options;
    }
}
