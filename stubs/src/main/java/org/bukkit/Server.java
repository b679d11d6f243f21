// Stand-in of Paper's Server, as the README says, and the host in Paper's place: it loads a plug-in,
// keeps the players and runs their commands and the ticks. It is no Minecraft server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.TickScheduler;
import standin.MemoryEconomy;

/**
 * A class here, while Bukkit's Server is an interface; load, stop, tick, join, quit, dispatch,
 * tabComplete and permits belong to this host, not to Bukkit.
 */
public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final TickScheduler scheduler = new TickScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    /** Players who quit, kept with their inventory and location for their next join. */
    private final Map<String, Player> away = new HashMap<>();
    private final Map<UUID, String> seen = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private PluginDescriptionFile description;
    private JavaPlugin plugin;
    /** The economy plug-in's stand-in, registered as the Economy service. */
    public final MemoryEconomy economy = new MemoryEconomy();
    public final CommandSender console = new CommandSender("console", true);

    /** A server in the given folder; plug-ins keep their data in its plugins/NAME/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        servicesManager.register(Economy.class, economy);
    }

    /** Loads and enables the plug-in in the jar or, with null, the one whose plugin.yml is on the class path. */
    public JavaPlugin load(File jar) throws Exception {
        ClassLoader loader = Server.class.getClassLoader();
        URL yml = loader.getResource("plugin.yml");
        if (jar != null) {
            URLClassLoader jarLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, loader);
            yml = jarLoader.findResource("plugin.yml");
            loader = jarLoader;
        }
        if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + (jar != null ? jar : "the class path"));
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables the plug-in while the players are still online, then lets its asynchronous tasks finish. */
    public void stop() throws InterruptedException {
        if (plugin != null && plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + description.getName());
            plugin.setEnabled(false);
        }
        pluginManager.unregisterAll();
        scheduler.shutdown();
    }

    public void tick() { scheduler.tick(); }

    public Player join(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> {
            if (away.containsKey(key)) return away.remove(key);
            Player player = new Player(name, new Location(world("world"), 0, 64, 0));
            seen.put(player.getUniqueId(), name);
            return player;
        });
    }

    /**
     * Fires PlayerQuitEvent while the player is still online, closes a menu still open, then takes
     * the player off and keeps them for their next join.
     */
    public void quit(String name) {
        Player player = getPlayer(name);
        if (player == null) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        away.put(name.toLowerCase(), players.remove(name.toLowerCase()));
    }

    public World world(String name) { return worlds.computeIfAbsent(name, World::new); }

    /** Runs a command line, such as "/trade bob", as the sender typed it. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command /" + words[0] + ".");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing /" + words[0], e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while running that command.");
        }
    }

    /** The completions of a partly typed command line; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = plugin == null || words.length < 2 ? null : plugin.getCommand(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public boolean permits(String node, boolean op) { return description == null ? op : description.permits(node, op); }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * A fresh unmodifiable copy here, while Bukkit's getOnlinePlayers returns a view of the online
     * players.
     */
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * Only a whole name matches, ignoring case; Bukkit's getPlayer(String) also finds an online
     * player whose name starts with the text.
     */
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        return new Offline(id, seen.get(id), false);
    }

    private record Offline(UUID getUniqueId, String getName, boolean isOnline) implements OfflinePlayer {}
}
