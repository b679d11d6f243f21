// Stand-in of Vault's Economy (see the README): only the members LostTrading calls. Withdraw and
// deposit answer whether the money moved.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    double getBalance(OfflinePlayer player);
    boolean has(OfflinePlayer player, double amount);
    /**
     * Vault's withdraw and deposit return an EconomyResponse, not a boolean.
     */
    boolean withdrawPlayer(OfflinePlayer player, double amount);
    boolean depositPlayer(OfflinePlayer player, double amount);
}
