// The stand-in server's console, as the README says: loads the plug-in jar given as the argument in
// the working folder, runs 20 ticks a second and reads standard input, one line a tick.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Main {
    private static final String USAGE = "Lines: join|quit|op NAME; NAME|console /COMMAND ARGS; NAME tab /COMMAND ARGS;"
            + " NAME give MATERIAL [AMOUNT]; NAME money AMOUNT; NAME click SLOT [shift|double]; NAME drag SLOT...;"
            + " NAME close; NAME move X Y Z [WORLD]; NAME show; sleep SECONDS; stop";

    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: java -jar standin-server.jar PLUGIN.jar");
            System.exit(2);
        }
        CommandSender.echo = System.out;
        Server server = new Server(new File("."));
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                System.out.println("[Server] Standard input failed: " + e);
            }
            // Reaching the end of standard input, or failing to read it, stops the server the same
            // way a stop line would.
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // While pause is above zero, no line is read but the server still ticks. For example,
        // "sleep 1.5" sets pause to 30, so the next line waits 30 ticks.
        for (long pause = 0; ; pause = Math.max(0, pause - 1)) {
            long start = System.nanoTime();
            String line = pause > 0 ? null : lines.poll();
            String[] w = line == null ? new String[] {""} : line.trim().split(" +");
            if (w[0].equals("stop")) break;
            try {
                if (w[0].equals("sleep")) pause = Math.round(Double.parseDouble(w[1]) * 20);
                else if (!w[0].isEmpty() && !w[0].startsWith("#")) run(server, line, w);
            } catch (RuntimeException e) {
                System.out.println("Can't read \"" + line + "\" (" + e.getMessage() + "). " + USAGE);
            }
            server.tick();
            // Sleeps for whatever is left of 50 ms, which gives 20 ticks a second unless a tick
            // runs longer than that.
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        server.stop();
        System.exit(0);
    }

    private static void run(Server server, String line, String[] w) {
        if (w[0].equals("join")) {
            server.join(w[1]);
        } else if (w[0].equals("quit")) {
            server.quit(w[1]);
        } else if (w[0].equals("console")) {
            server.dispatch(server.console, command(line));
        } else if (w[0].equals("op")) {
            player(server, w[1]).setOp(true);
        } else {
            Player p = player(server, w[0]);
            switch (w[1]) {
                case "tab" -> System.out.println("[" + p.getName() + "] tab: " + String.join(" ", server.tabComplete(p, command(line))));
                case "give" -> p.getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()),
                        w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "money" -> server.economy.depositPlayer(p, Double.parseDouble(w[2]));
                case "click" -> {
                    if (w.length > 3 && w[3].equals("double")) p.collect(Integer.parseInt(w[2]));
                    else p.click(Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"));
                }
                case "drag" -> p.drag(Arrays.stream(w, 2, w.length).mapToInt(Integer::parseInt).toArray());
                case "close" -> p.closeInventory();
                case "move" -> p.move(new Location(w.length > 5 ? server.world(w[5]) : p.getWorld(),
                        Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                case "show" -> show(server, p);
                default -> server.dispatch(p, command(line));
            }
        }
    }

    private static Player player(Server server, String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** The line from its first slash on, trailing spaces kept for tab completion. */
    private static String command(String line) {
        if (!line.contains("/")) throw new IllegalArgumentException("no /COMMAND");
        return line.substring(line.indexOf('/'));
    }

    private static void show(Server server, Player p) {
        String tag = "[show " + p.getName() + "] ";
        Inventory top = p.getOpenInventory().getTopInventory();
        boolean menu = top != p.getInventory();
        System.out.println(tag + (menu ? "menu \"" + top.getTitle() + "\":" + items(top, 0) : "no menu open"));
        System.out.println(tag + "cursor: " + (p.cursor == null ? "empty" : describe(p.cursor, "")));
        // With a menu open, the player's slots are numbered after the menu's, as raw slots of a
        // view are. With a 27-slot menu, slot 0 prints as 27.
        System.out.println(tag + (menu ? "inventory, by raw slot:" : "inventory:") + items(p.getInventory(), menu ? top.getSize() : 0));
        System.out.println(tag + "balance: " + String.format("%.2f", server.economy.getBalance(p)));
        StringBuilder dropped = new StringBuilder();
        for (ItemStack item : p.getWorld().dropped) dropped.append("\n  ").append(describe(item, "  "));
        if (dropped.length() > 0) System.out.println(tag + "dropped in " + p.getWorld().getName() + ":" + dropped);
    }

    /** The non-empty slots, numbered from the first raw slot. */
    private static String items(Inventory inv, int first) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) out.append("\n  ").append(first + i).append(' ').append(describe(inv.getItem(i), "  "));
        }
        return out.toString();
    }

    /** Type, amount and name, then each lore line one step further in than the item's indent. */
    private static String describe(ItemStack item, String indent) {
        ItemMeta meta = item.getItemMeta();
        String name = meta.getDisplayName();
        StringBuilder out = new StringBuilder(item.getType() + " x" + item.getAmount()
                + (name != null ? " \"" + ChatColor.stripColor(name) + "\"" : ""));
        if (meta.getLore() != null) {
            for (String line : meta.getLore()) out.append('\n').append(indent).append("  ").append(ChatColor.stripColor(line));
        }
        return out.toString();
    }
}
