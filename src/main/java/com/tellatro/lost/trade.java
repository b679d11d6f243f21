/*
 * Starts and stops the trading feature. onEnable loads the config and fills in missing keys, and
 * looks up a Vault economy, which stays null when none is registered. It then creates the log
 * folder and builds one TradeManager that the two command executors and the GUI listener all
 * share, and starts two once-a-second timers on it. onDisable cancels every open trade. logDebug
 * appends timestamped lines to a daily file in the data folder.
 */
package com.tellatro.lost;

import org.bstats.bukkit.Metrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class trade extends JavaPlugin {

    /**
     * Set first in onEnable so getInstance works for anything created afterwards.
     */
    private static trade instance;
    private static final int BSTATS_ID = 34263;

    private Economy econ;
    private TradeManager tradeManager;
    private File logDir;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        fillMissingConfig();
        // The economy is looked up before TradeManager is built. logDir is set before the first
        // logDebug call, which writes into it.
        setupEconomy();

        logDir = new File(getDataFolder(), "logs");
        if (!logDir.exists()) logDir.mkdirs();

        tradeManager = new TradeManager(this);

        // Metrics runs unless the config sets bstats-enabled to false, and a missing key counts as
        // true.
        if (getConfig().getBoolean("bstats-enabled", true)) {
            new Metrics(this, BSTATS_ID);
        }

        TradeCommand tradeCmd = new TradeCommand(tradeManager);
        getCommand("trade").setExecutor(tradeCmd);
        getCommand("trade").setTabCompleter(tradeCmd);

        TradeAdminCommand adminCmd = new TradeAdminCommand(tradeManager);
        getCommand("tradeadmin").setExecutor(adminCmd);
        getCommand("tradeadmin").setTabCompleter(adminCmd);

        TradeGUI gui = new TradeGUI(tradeManager);
        getServer().getPluginManager().registerEvents(gui, this);

        // expire stale requests every second
        Bukkit.getScheduler().runTaskTimer(this, () -> tradeManager.expireRequests(), 20L, 20L);
        // refresh open trade sessions every second
        Bukkit.getScheduler().runTaskTimer(this, () -> tradeManager.refreshSessions(), 20L, 20L);

        getLogger().info("LostTrading enabled" + (econ != null ? " (Vault economy linked)" : " (no economy found)"));
        logDebug("Plugin enabled");
    }

    @Override
    public void onDisable() {
        if (tradeManager != null) {
            // Open trades are cancelled on shutdown, so offered items go back to players who are
            // still online.
            tradeManager.cancelAll("Server shutting down.");
        }
        getLogger().info("LostTrading disabled");
        logDebug("Plugin disabled");
    }

    private void fillMissingConfig() {
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                new InputStreamReader(getResource("config.yml")));
        // Keys found in the bundled config.yml but missing from the saved one are copied in and
        // written back to disk.
        getConfig().setDefaults(defaults);
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    private void setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            econ = rsp.getProvider();
        }
        // A null economy is kept, and trades then move items only.
        if (econ == null) {
            getLogger().warning("No economy provider found.");
        }
    }

    /** Appends a timestamped line to logs/debug-YYYY-MM-DD.log in the data folder, asynchronously while enabled. */
    public void logDebug(String msg) {
        Runnable write = () -> {
            try {
                // The file name is built for each line, so writes move to a new file when the day
                // changes.
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                File logFile = new File(logDir, "debug-" + date + ".log");
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)))) {
                    out.println("[" + time + "] " + msg);
                }
            } catch (Exception e) {
                // Write failures only produce a warning, so logging never interrupts the caller.
                getLogger().warning("Could not write debug log: " + e.getMessage());
            }
        };
        // A disabled plugin may not schedule tasks, so during onDisable the line is written here.
        if (isEnabled()) Bukkit.getScheduler().runTaskAsynchronously(this, write); else write.run();
    }

    public static trade getInstance() {
        return instance;
    }

    public Economy getEconomy() {
        return econ;
    }
}
