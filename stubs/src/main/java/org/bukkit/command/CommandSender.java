// Stand-in of the Paper API, as the README says.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class CommandSender {
    /** Where the console prints what each sender is told, as "[NAME] text"; null prints nothing. */
    public static PrintStream echo;

    private final String name;
    private boolean op;
    /** Every message this sender got, as plain text. */
    public final List<String> messages = new ArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }
    public void setOp(boolean op) { this.op = op; }

    /** Decided by the permission's default in plugin.yml. */
    public boolean hasPermission(String node) { return Bukkit.getServer().permits(node, op); }

    /**
     * Keeps the plain text in messages instead of sending it to a client.
     */
    public void sendMessage(String text) {
        String plain = ChatColor.stripColor(text);
        messages.add(plain);
        if (echo != null) echo.println("[" + name + "] " + plain);
    }

    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
