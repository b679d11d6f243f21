/*
 * Exercises /tradeadmin from the console and from a player: reload picking up a changed config
 * value; cancel on a trade, on a player who isn't trading, on an unknown name and with no name;
 * and the operator permission.
 */
package com.tellatro.lost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class TradeAdminCommandTest extends ServerHarness {
    void console(String line) {
        server.dispatch(server.console, line);
    }

    @Test
    void reloadTakesUpAChangedValue() throws Exception {
        run(alice, "/trade bob");
        run(bob, "/trade deny");
        // After the deny, a cooldown of 0 lets alice's second request through, and two identical
        // "Request sent" messages show that the reloaded value took effect.
        config("request-cooldown-seconds", 0);
        assertTrue(told(server.console, "[Trade] Config reloaded."));
        run(alice, "/trade bob");
        assertEquals(2, alice.messages.stream().filter(m -> m.equals("[Trade] Request sent to bob.")).count());
    }

    @Test
    void cancelEndsThatTradeWithTheItemsBack() {
        startTrade();
        offer(alice, Material.DIAMOND, 5);
        console("/tradeadmin cancel bob");
        assertTrue(told(alice, "Trade cancelled: An admin cancelled the trade."));
        assertEquals(5, count(alice, Material.DIAMOND));
        assertTrue(told(server.console, "Cancelled bob's trade."));
        console("/tradeadmin cancel bob");
        assertTrue(told(server.console, "bob isn't in a trade."));
        console("/tradeadmin cancel zed");
        assertTrue(told(server.console, "No player named zed is online."));
        // Without a name the command returns false, so the server prints the usage.
        console("/tradeadmin cancel");
        assertTrue(told(server.console, "/tradeadmin reload | cancel <player>"));
    }

    @Test
    void onlyOperatorsMayUseIt() {
        run(alice, "/tradeadmin reload");
        // TradeAdminCommand checks no permission itself, so this refusal comes before it runs;
        // alice passes once she is an operator.
        assertTrue(told(alice, "You don't have permission to use /tradeadmin."));
        alice.setOp(true);
        run(alice, "/tradeadmin reload");
        assertTrue(told(alice, "Config reloaded."));
    }
}
