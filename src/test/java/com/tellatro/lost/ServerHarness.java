/*
 * Base class for the plug-in's tests. Before each test a fresh Server in a JUnit temporary folder
 * loads the plug-in from the class path and alice and bob join; after each test all players quit
 * and the server stops. Helpers send commands, click raw slots of the open view with a tick after
 * each, and read titles, slots and item counts. They also script common steps: starting a trade,
 * offering items, using the money menu and changing the config. Raw slots 0-53 are the 54-slot top
 * inventory, and raw 54 + n is the player's own slot n.
 */
package com.tellatro.lost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from the class path into a stand-in server in a temporary folder, with alice and bob online. */
abstract class ServerHarness {
    @TempDir
    File dir;
    Server server;
    Player alice;
    Player bob;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir);
        server.load(null);
        alice = server.join("alice");
        bob = server.join("bob");
    }

    @AfterEach
    void stop() throws Exception {
        // Players quit first, so their quit events reach the plug-in before it is disabled.
        for (Player p : server.getOnlinePlayers()) server.quit(p.getName());
        server.stop();
    }

    void run(Player p, String line) {
        server.dispatch(p, line);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** Clicks each raw slot of the open view in turn, a tick apart. */
    void click(Player p, int... raws) {
        for (int raw : raws) {
            p.click(raw, false);
            // The tick lets tasks that the plug-in schedules for after a click run before the next
            // click or assertion.
            tick(1);
        }
    }

    static boolean told(CommandSender p, String text) {
        // Any message containing the text counts, so a prefix or colour code before it doesn't
        // matter.
        return p.messages.stream().anyMatch(m -> m.contains(text));
    }

    static String title(Player p) {
        return p.getOpenInventory().getTitle();
    }

    static Material top(Player p, int slot) {
        ItemStack item = p.getOpenInventory().getTopInventory().getItem(slot);
        // An empty slot gives null rather than AIR.
        return item == null ? null : item.getType();
    }

    static int count(Player p, Material type) {
        Inventory inv = p.getInventory();
        int total = 0;
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null && inv.getItem(i).getType() == type) total += inv.getItem(i).getAmount();
        }
        return total;
    }

    /** alice asks bob, bob accepts: alice's offer is slots 0-17, bob's 27-44. */
    void startTrade() {
        run(alice, "/trade bob");
        run(bob, "/trade accept");
    }

    /** Both click READY; the trade executes on the next tick. */
    void bothReady() {
        click(alice, 18);
        click(bob, 26);
    }

    /** Gives the items, picks them up from the player's inventory and puts them in the first offer slot. */
    void offer(Player p, Material type, int amount) {
        p.getInventory().addItem(new ItemStack(type, amount));
        // Only slots 0-35 are searched, and the first stack of that type is moved: the click at
        // raw 54 + slot picks it up and the second click puts it in slot 0 for alice or 27 for
        // bob. If no stack is found, nothing is clicked.
        for (int slot = 0; slot < 36; slot++) {
            if (p.getInventory().getItem(slot) != null && p.getInventory().getItem(slot).getType() == type) {
                click(p, 54 + slot, p == alice ? 0 : 27);
                return;
            }
        }
    }

    /** Opens the player's money menu from the trade window and clicks its buttons. */
    void money(Player p, int... raws) {
        // 47 is alice's money button and 51 bob's, one on each side of the trade window.
        click(p, p == alice ? 47 : 51);
        click(p, raws);
    }

    /** Sets a key of plugins/LostTrading/config.yml and has the console reload it. */
    void config(String key, Object value) throws IOException {
        Path file = dir.toPath().resolve("plugins/LostTrading/config.yml");
        // (?m) makes ^ and $ match at each line, so only the line starting with "key:" is
        // replaced, and a key absent from the file is not added. Example: config("max-money", 50)
        // turns that line into max-money: 50.
        String text = Files.readString(file).replaceAll("(?m)^" + key + ":.*$", key + ": " + value);
        Files.writeString(file, text);
        server.dispatch(server.console, "/tradeadmin reload");
    }
}
