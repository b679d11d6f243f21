// Stand-in of the Paper API, as the README says.
package org.bukkit;

public enum ChatColor {
    /**
     * Only nine of Bukkit's colours, and no formats.
     */
    BLUE('9'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), RESET('r');

    private final String code;

    ChatColor(char c) { code = "\u00a7" + c; }

    @Override
    public String toString() { return code; }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }
}
