/*
 * Checks the money menu of a trade window, reached through ServerHarness.money: the plus and minus
 * buttons, Confirm setting the offer, the max-money and balance limits, and Cancel leaving the
 * offer as it was. alice starts every test with $500 in the server's economy.
 */
package com.tellatro.lost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The money menu's raw slots: -10 at 20, +1 at 23, +100 at 25, +All at 33, Cancel at 48, Confirm at 50. */
class MoneyMenuTest extends ServerHarness {
    @BeforeEach
    void trade() {
        server.economy.depositPlayer(alice, 500);
        startTrade();
    }

    @Test
    void plusMinusAndConfirmSetTheOffer() {
        // +100 then -10 gives 90, which Confirm sets and bob receives once both are ready.
        money(alice, 25, 20, 50);
        assertTrue(told(alice, "Money offer set to $90.00."));
        assertEquals("Trade: alice <-> bob", title(alice));
        bothReady();
        assertEquals(90.0, server.economy.getBalance(bob));
    }

    @Test
    void offersAboveMaxMoneyOrTheBalanceAreRefused() throws Exception {
        config("max-money", 50);
        money(alice, 25, 50);
        assertTrue(told(alice, "Maximum money per trade is $50.00."));
        config("max-money", 1000);
        // With max-money back at 1000, +All then +1 goes above alice's $500, so it is refused as
        // unaffordable and her balance is still 500 after the trade.
        money(alice, 33, 23, 50);
        assertTrue(told(alice, "You can't afford that."));
        assertEquals("Trade: alice <-> bob", title(alice));
        bothReady();
        assertEquals(500.0, server.economy.getBalance(alice));
    }

    @Test
    void cancelReturnsToTheTradeWithTheOfferUnchanged() {
        money(alice, 25, 50);
        money(alice, 25, 48);
        assertEquals("Trade: alice <-> bob", title(alice));
        // Slot 47 reopens the menu, whose slot 22 starts from the confirmed $100.00, not the 200
        // the cancelled clicks had built up.
        click(alice, 47);
        String shown = alice.getOpenInventory().getTopInventory().getItem(22).getItemMeta().getDisplayName();
        assertEquals("$100.00", ChatColor.stripColor(shown));
    }
}
