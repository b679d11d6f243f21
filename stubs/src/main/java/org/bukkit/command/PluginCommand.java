// Stand-in of the Paper API, as the README says.
package org.bukkit.command;

import java.util.List;
import java.util.Map;
import org.bukkit.ChatColor;

/** A command that plugin.yml declares, with its permission and usage. */
public class PluginCommand extends Command {
    private final String usage;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(Map<String, Object> properties) {
        usage = String.valueOf(properties.getOrDefault("usage", "/<command>"));
        permission = (String) properties.get("permission");
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    private boolean permitted(CommandSender sender) { return permission == null || sender.hasPermission(permission); }

    /** Checks the permission, runs the executor and shows the usage when it returns false. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!permitted(sender)) {
            // Fixed text; Paper uses the command's permission-message when one is set.
            sender.sendMessage(ChatColor.RED + "You don't have permission to use /" + label + ".");
        } else if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer this gives an empty list; Bukkit falls back to matching online player
        // names.
        return permitted(sender) && completer != null ? completer.onTabComplete(sender, this, alias, args) : List.of();
    }
}
