/*
 * Runs /trade between alice, bob and sometimes carol through the harness and checks the messages
 * and the open windows. It covers a request and acceptance opening the 54-slot trade window for
 * both, deny and cancel, the expiry of a request, every refusal the manager gives, accept and deny
 * naming the wrong player, and tab completion of both commands.
 */
package com.tellatro.lost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TradeCommandTest extends ServerHarness {
    @Test
    void requestThenAcceptOpensTheTradeWindowForBoth() {
        run(alice, "/trade bob");
        assertTrue(told(bob, "alice wants to trade with you. [Accept] [Deny]"));
        run(bob, "/trade accept");
        for (Player p : List.of(alice, bob)) {
            assertEquals("Trade: alice <-> bob", title(p));
            assertEquals(54, p.getOpenInventory().getTopInventory().getSize());
        }
        assertTrue(told(alice, "bob accepted your trade request."));
    }

    @Test
    void denyCancelAndTheHub() {
        run(alice, "/trade bob");
        run(bob, "/trade deny alice");
        assertTrue(told(alice, "bob declined your trade request."));
        assertTrue(told(bob, "Request declined."));
        run(alice, "/trade cancel");
        assertTrue(told(alice, "You aren't in a trade."));
        // bob now asks alice, so alice accepts and then cancels, and bob is told who cancelled.
        run(bob, "/trade alice");
        run(alice, "/trade accept");
        run(alice, "/trade cancel");
        assertTrue(told(bob, "Trade cancelled: alice cancelled the trade."));
        run(alice, "/trade");
        assertEquals("Trade", title(alice));
    }

    @Test
    void aRequestExpiresAndTheTargetIsTold() throws Exception {
        // A timeout of 0 expires a request at once; the 5 ms sleep moves the clock past the send
        // time, and the 20 ticks run the scheduler so the expiry is noticed and bob is told.
        config("request-timeout-seconds", 0);
        run(alice, "/trade bob");
        Thread.sleep(5);
        tick(20);
        assertTrue(told(bob, "Your trade request from alice expired."));
        run(bob, "/trade accept");
        assertTrue(told(bob, "You don't have any pending trade requests."));
    }

    @Test
    void requestsAreRefused() {
        Player carol = server.join("carol");
        run(alice, "/trade alice");
        assertTrue(told(alice, "You can't trade with yourself."));
        // With alice's request pending on bob, carol can't also ask bob and alice can't ask carol.
        run(alice, "/trade bob");
        run(carol, "/trade bob");
        assertTrue(told(carol, "That player already has a pending trade request."));
        run(alice, "/trade carol");
        assertTrue(told(alice, "You already have a pending trade request."));
        // After bob's deny, alice's cooldown still blocks a new request to him.
        run(bob, "/trade deny");
        run(alice, "/trade bob");
        assertTrue(told(alice, "You must wait"));
        // carol asks alice and alice accepts, so alice and carol are trading; bob can't ask alice,
        // and alice can't ask bob.
        run(carol, "/trade alice");
        run(alice, "/trade accept");
        run(bob, "/trade alice");
        assertTrue(told(bob, "That player is already in a trade."));
        run(alice, "/trade bob");
        assertTrue(told(alice, "You are already in a trade."));
        run(alice, "/trade zed");
        assertTrue(told(alice, "No player named zed is online."));
    }

    @Test
    void acceptAndDenyNamingTheWrongPlayerKeepTheRequest() {
        run(alice, "/trade bob");
        run(bob, "/trade accept carol");
        run(bob, "/trade deny carol");
        assertEquals(2, bob.messages.stream().filter(m -> m.equals("You don't have a pending trade request from carol.")).count());
        // The requester's name matches whatever its case.
        run(bob, "/trade accept ALICE");
        assertEquals("Trade: alice <-> bob", title(bob));
    }

    @Test
    void tabCompletionOfTradeAndTradeadmin() {
        // alice gets the subcommands, then every other online player in join order, with her own
        // name left out.
        assertEquals(List.of("accept", "deny", "cancel", "bob"), server.tabComplete(alice, "/trade "));
        assertEquals(List.of("bob"), server.tabComplete(alice, "/trade B"));
        run(bob, "/trade alice");
        // Only bob's request waits on alice, so only his name follows accept.
        assertEquals(List.of("bob"), server.tabComplete(alice, "/trade accept "));
        assertEquals(List.of("reload", "cancel"), server.tabComplete(server.console, "/tradeadmin "));
        // The admin list includes every player, and "a" keeps only alice.
        assertEquals(List.of("alice"), server.tabComplete(server.console, "/tradeadmin cancel a"));
    }
}
