/*
 * Drives the hub menu that a bare /trade opens by clicking raw slots: opening Pending Requests and
 * accepting from it, picking a player in Select Player to send a request, and the Settings toggle
 * that stops requests coming in.
 */
package com.tellatro.lost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The hub's raw slots: Pending Requests 0, Settings 8, Request Trade 10. */
class HubTest extends ServerHarness {
    @Test
    void pendingRequestsThenAccept() {
        run(alice, "/trade bob");
        run(bob, "/trade");
        // A hub button is not an item to take, so the cursor must stay empty after the click.
        click(bob, 0);
        assertNull(bob.cursor);
        assertEquals("Trade Request", title(bob));
        click(bob, 0);
        assertEquals("Trade: alice <-> bob", title(bob));
        assertEquals("Trade: alice <-> bob", title(alice));
    }

    @Test
    void requestTradeThenAHeadSendsARequest() {
        // The 54 extra players crowd the Select Player menu; slot 0 still gives bob, who joined
        // right after alice.
        for (int i = 0; i < 54; i++) server.join("p" + i);
        run(alice, "/trade");
        click(alice, 10);
        assertEquals("Select Player", title(alice));
        click(alice, 0);
        assertTrue(told(bob, "alice wants to trade with you."));
    }

    @Test
    void settingsToggleWhetherRequestsAreAccepted() {
        run(bob, "/trade");
        // Slot 8 opens Settings and slot 13 there toggles; clicking 13 again turns requests back
        // on.
        click(bob, 8, 13);
        assertTrue(told(bob, "You are no longer accepting trade requests."));
        run(alice, "/trade bob");
        assertTrue(told(alice, "bob is not accepting trade requests."));
        click(bob, 13);
        assertTrue(told(bob, "You are now accepting trade requests."));
    }
}
