/*
 * Tests the trade window once alice and bob are trading: offers appearing on the other side, the
 * ready buttons and the changes that clear them, and the execution that swaps items and money. It
 * also covers clicks that must move nothing, real gray panes traded as items, a trade cancelled
 * when money runs short, items dropped when the receiver is full, and cancels caused by closing,
 * quitting or moving apart. alice offers in slots 0-17 with READY at 18, and bob offers in 27-44
 * with READY at 26.
 */
package com.tellatro.lost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TradeWindowTest extends ServerHarness {
    @Test
    void offersShowOnTheOtherSideAndBothReadyExecuteTheTrade() {
        // bob offers $100 of his 150, so he ends with 50 and alice with 100; bob's message says 1
        // item for the single stack of 5 diamonds, so it counts stacks.
        server.economy.depositPlayer(bob, 150);
        startTrade();
        offer(alice, Material.DIAMOND, 5);
        assertEquals(Material.DIAMOND, top(bob, 0));
        money(bob, 25, 50);
        bothReady();
        assertEquals(5, count(bob, Material.DIAMOND));
        assertEquals(0, count(alice, Material.DIAMOND));
        assertEquals(100.0, server.economy.getBalance(alice));
        assertEquals(50.0, server.economy.getBalance(bob));
        assertTrue(told(alice, "Trade complete with bob. You received 0 item(s) and $100.00."));
        assertTrue(told(bob, "Trade complete with alice. You received 1 item(s)."));
    }

    @Test
    void aChangeOfOfferOrMoneyClearsBothReadyFlags() {
        server.economy.depositPlayer(bob, 50);
        startTrade();
        // Slot 18 in bob's view shows alice's ready state: green once she clicks, red again after
        // bob changes his offer, and a money change clears it the same way.
        click(alice, 18);
        assertEquals(Material.GREEN_STAINED_GLASS_PANE, top(bob, 18));
        offer(bob, Material.STONE, 1);
        assertEquals(Material.RED_STAINED_GLASS_PANE, top(bob, 18));
        click(alice, 18);
        money(bob, 23, 50);
        assertEquals(Material.RED_STAINED_GLASS_PANE, top(alice, 18));
    }

    @Test
    void theOtherSidesSlotsAndShiftOrDoubleClicksMoveNothing() {
        startTrade();
        bob.getInventory().addItem(new ItemStack(Material.STONE, 8));
        // A shift-click from bob's inventory is refused with a message and puts nothing in his
        // slot 27.
        bob.click(54, true);
        assertTrue(told(bob, "Drag items into your trade slots instead."));
        assertNull(top(bob, 27));
        // bob picks up his stone and clicks slot 0 on alice's side; the slot keeps its gray filler
        // and the stack stays on his cursor.
        click(bob, 54, 0);
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(bob, 0));
        assertNotNull(bob.cursor);
        // Dragging over alice's slots 0 and 1 changes nothing, while dragging over his own 27 and
        // 28 splits the 8 stone 4 and 4, which alice sees after a tick.
        bob.drag(0, 1);
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(bob, 1));
        bob.drag(27, 28);
        tick(1);
        assertEquals(new ItemStack(Material.STONE, 4), alice.getOpenInventory().getTopInventory().getItem(28));
        // alice picks up her one stone and double-clicks to collect at raw 54 and 0; her cursor
        // still holds 1, so none of bob's stone shown at 27 and 28 is gathered.
        alice.getInventory().addItem(new ItemStack(Material.STONE, 1));
        click(alice, 54);
        alice.collect(54);
        alice.collect(0);
        assertEquals(1, alice.cursor.getAmount());
    }

    @Test
    void realGrayPanesAreTradedLikeAnyItem() {
        startTrade();
        // Real gray panes look like the filler, yet an offered stack of them still reaches bob.
        offer(alice, Material.GRAY_STAINED_GLASS_PANE, 3);
        bothReady();
        assertEquals(3, count(bob, Material.GRAY_STAINED_GLASS_PANE));
    }

    @Test
    void aPlayerWhoCanNoLongerAffordTheirOfferCancelsTheTrade() {
        server.economy.depositPlayer(bob, 100);
        startTrade();
        offer(alice, Material.DIAMOND, 2);
        money(bob, 25, 50);
        // Taking 50 of bob's 100 after he offered 100 leaves him unable to pay once both are
        // ready, so the trade is cancelled, alice gets her diamonds back and she receives no
        // money.
        server.economy.withdrawPlayer(bob, 50);
        bothReady();
        assertTrue(told(alice, "Trade cancelled: bob can no longer afford their offer."));
        assertEquals(2, count(alice, Material.DIAMOND));
        assertEquals(0.0, server.economy.getBalance(alice));
    }

    @Test
    void itemsThatDoNotFitAreDroppedAtThePlayersFeet() {
        startTrade();
        offer(alice, Material.DIAMOND, 5);
        // Full stone stacks in all 36 of bob's storage slots leave no room, so the 5 diamonds end
        // up in the world's dropped list.
        for (int i = 0; i < 36; i++) bob.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        bothReady();
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 5)), bob.getWorld().dropped);
    }

    @Test
    void closingQuittingAndMovingApartCancelWithTheItemsBack() throws Exception {
        // A cooldown of 0 lets alice ask bob again after each cancel.
        config("request-cooldown-seconds", 0);
        startTrade();
        offer(alice, Material.DIAMOND, 5);
        bob.closeInventory();
        assertTrue(told(alice, "Trade cancelled: bob closed the trade."));
        assertEquals(5, count(alice, Material.DIAMOND));

        startTrade();
        offer(alice, Material.STONE, 5);
        // The quit event fires while bob is still online and ends the trade.
        server.quit("bob");
        assertTrue(told(alice, "Trade cancelled: bob disconnected."));
        assertEquals(5, count(alice, Material.STONE));

        bob = server.join("bob");
        // alice stands at (0, 64, 0), so with a limit of 10 bob at x 8 is 8 away and the trade
        // stays open, while at x 12 he is 12 away and it is cancelled.
        config("distance-limit", 10);
        startTrade();
        offer(alice, Material.COBBLESTONE, 5);
        bob.move(new Location(bob.getWorld(), 8, 64, 0));
        assertEquals("Trade: alice <-> bob", title(alice));
        bob.move(new Location(bob.getWorld(), 12, 64, 0));
        assertTrue(told(alice, "Trade cancelled: You got too far apart."));
        assertEquals(5, count(alice, Material.COBBLESTONE));
    }
}
