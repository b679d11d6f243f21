/*
 * Checks the plug-in's start and stop against the files in the test's temporary folder. Enabling
 * writes config.yml with every key in KEYS and a log file noting that it was enabled. Stopping the
 * server hands each player's offer back with a shutdown message. An existing config keeps its
 * values while the missing keys are added.
 */
package com.tellatro.lost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class PluginTest extends ServerHarness {
    static final List<String> KEYS = List.of("bstats-enabled", "money-trading-enabled", "request-cooldown-seconds",
            "request-timeout-seconds", "min-money", "max-money", "distance-limit");

    Path config() {
        return dir.toPath().resolve("plugins/LostTrading/config.yml");
    }

    @Test
    void enableWritesConfigAndLogAndDisablingGivesOffersBack() throws Exception {
        String written = Files.readString(config());
        for (String key : KEYS) assertTrue(written.contains(key + ":"), key);
        startTrade();
        offer(alice, Material.DIAMOND, 5);
        offer(bob, Material.STONE, 3);
        // The harness stops the server again after the test; the plug-in is disabled by then, so
        // it isn't disabled twice.
        server.stop();
        assertEquals(5, count(alice, Material.DIAMOND));
        assertEquals(3, count(bob, Material.STONE));
        assertTrue(told(alice, "Trade cancelled: Server shutting down."));
        assertTrue(told(bob, "Trade cancelled: Server shutting down."));
        File log = dir.toPath().resolve("plugins/LostTrading/logs").toFile().listFiles()[0];
        assertTrue(Files.readString(log.toPath()).contains("Plugin enabled"));
    }

    @Test
    void enableKeepsSetValuesAndAddsMissingKeys() throws Exception {
        server.stop();
        // A file holding one key, loaded by a fresh Server in the same folder, shows that enabling
        // adds the defaults to the existing file and doesn't replace what is set.
        Files.writeString(config(), "max-money: 50\n");
        server = new Server(dir);
        server.load(null);
        String written = Files.readString(config());
        assertTrue(written.contains("max-money: 50"));
        for (String key : KEYS) assertTrue(written.contains(key + ":"), key);
    }
}
