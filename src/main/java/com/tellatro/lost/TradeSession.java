/*
 * Runs one two-player trade through a pair of 54-slot chest GUIs, one per player, that share the
 * same layout. Each player edits only their own offer rows. syncFrom copies those rows onto the
 * other player's GUI, where empty slots show gray tint panes, and any change clears both ready
 * flags. toggleReady and setMoney update state and redraw the buttons through refreshStatus. When
 * both flags are set, execute runs on the next server tick, rechecks everything, then moves money
 * and items. execute and cancel both set completed and deregister the session, after which every
 * state-changing method here returns early.
 */
package com.tellatro.lost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * A single trade between two players. Offers are staged directly in the two
 * GUIs and mirrored between them as items are added and removed. Both players
 * take completion into their own hands with the READY button; once both have
 * locked in, the trade executes automatically.
 */
public class TradeSession {

    /**
     * Offer grids are two blocks of 18 slots: rows 0–1 for A and rows 3–4 for B. Every range here
     * is inclusive, so the loops over them use <=.
     */
    public static final int OFFER_START_A = 0, OFFER_END_A = 17;
    public static final int OFFER_START_B = 27, OFFER_END_B = 44;
    /**
     * The middle row (18–26) holds the two ready buttons and the status item, and its six
     * remaining slots get black filler panes.
     */
    public static final int READY_A = 18, STATUS = 22, READY_B = 26;
    /**
     * In the bottom row (45–53), heads sit at the corners, money buttons beside them and cancel in
     * the centre. Slots 46, 48, 50 and 52 between them are filler.
     */
    public static final int HEAD_A = 45, MONEY_A = 47, CANCEL = 49, MONEY_B = 51, HEAD_B = 53;

    /** InventoryHolder tag so GUI events can find the owning session. */
    public static final class TradeHolder implements InventoryHolder {
        private final TradeSession session;
        public TradeHolder(TradeSession session) { this.session = session; }
        public TradeSession getSession() { return session; }
        /**
         * Returns null because the session owns two inventories, so one holder cannot name a
         * single one; the holder only carries the session.
         */
        @Override public Inventory getInventory() { return null; }
    }

    private final TradeManager manager;
    private final Player playerA;
    private final Player playerB;
    /**
     * A's view: A edits slots 0–17 here, while slots 27–44 show mirrored copies of B's offer or
     * gray tints.
     */
    private final Inventory invA;
    private final Inventory invB;
    /**
     * Offered amounts as passed to setMoney, with no range check here; only positive values are
     * transferred or shown in lore.
     */
    private double moneyA = 0;
    private double moneyB = 0;
    /**
     * Ready flags; any offer or money change clears both, so a trade only runs on offers neither
     * side has touched since locking in.
     */
    private boolean readyA = false;
    private boolean readyB = false;
    /**
     * Set once by execute or cancel and never reset.
     */
    private boolean completed = false;

    /**
     * Each GUI gets its own TradeHolder pointing back to this session, so either inventory leads
     * to the same state. The fixed filler, the tints over the other player's rows and the first
     * set of buttons are all in place before the session is returned.
     */
    public TradeSession(TradeManager manager, Player a, Player b) {
        this.manager = manager;
        this.playerA = a;
        this.playerB = b;

        String title = "Trade: " + a.getName() + " <-> " + b.getName();
        invA = Bukkit.createInventory(new TradeHolder(this), 54, title);
        invB = Bukkit.createInventory(new TradeHolder(this), 54, title);

        fillUnusedSlots();
        applyTints();
        refreshStatus();
    }

    public Player getPlayerA() { return playerA; }
    public Player getPlayerB() { return playerB; }
    /**
     * Any player other than A, including one not in this trade, gets B's inventory.
     */
    public Inventory getInventory(Player p) { return p.equals(playerA) ? invA : invB; }
    public boolean isCompleted() { return completed; }
    public boolean participates(Player p) { return p.equals(playerA) || p.equals(playerB); }
    public boolean isOfferSlot(int slot) {
        return slot >= OFFER_START_A && slot <= OFFER_END_A || slot >= OFFER_START_B && slot <= OFFER_END_B;
    }
    /**
     * True only when the slot lies in that player's own offer range. Button and filler slots
     * belong to nobody.
     */
    public boolean belongsTo(Player p, int slot) {
        if (slot >= OFFER_START_A && slot <= OFFER_END_A) return p.equals(playerA);
        if (slot >= OFFER_START_B && slot <= OFFER_END_B) return p.equals(playerB);
        return false;
    }
    /**
     * A player not in this trade counts as ready.
     */
    public boolean isReady(Player p) {
        if (p.equals(playerA)) return readyA;
        if (p.equals(playerB)) return readyB;
        return true;
    }

    /**
     * A non-participant or a finished session changes nothing. Otherwise the flag flips, the
     * buttons are redrawn, and a second toggle by the same player unlocks again.
     */
    public void toggleReady(Player p) {
        if (completed) return;
        if (p.equals(playerA)) readyA = !readyA;
        else if (p.equals(playerB)) readyB = !readyB;
        else return;
        refreshStatus();
        if (readyA && readyB) {
            // The stored Player objects are resolved again by UUID, and getPlayer returns null for
            // anyone no longer online, so only online players get the message.
            Player a = Bukkit.getPlayer(playerA.getUniqueId());
            Player b = Bukkit.getPlayer(playerB.getUniqueId());
            if (a != null) a.sendMessage(ChatColor.GREEN + "[Trade] Locked in!");
            if (b != null) b.sendMessage(ChatColor.GREEN + "[Trade] Locked in!");
            // The trade is deferred to the next tick with runTask, so it runs after the current
            // handler returns. execute rechecks both flags, which any offer change in between
            // would have cleared.
            Bukkit.getScheduler().runTask(manager.getPlugin(), this::execute);
        }
    }

    public double getMoney(Player p) {
        if (p.equals(playerA)) return moneyA;
        if (p.equals(playerB)) return moneyB;
        return 0;
    }

    /**
     * Returns false only when the session is finished or the player is not in it.
     */
    public boolean setMoney(Player p, double amount) {
        if (completed) return false;
        double prev;
        if (p.equals(playerA)) { prev = moneyA; moneyA = amount; }
        else if (p.equals(playerB)) { prev = moneyB; moneyB = amount; }
        else return false;
        // Ready flags are cleared only on a real change. A moving from 0 to 50 unlocks both sides,
        // while entering 50 again leaves them locked.
        if (prev != amount) unreadyBoth();
        refreshStatus();
        return true;
    }

    /**
     * Location.distance throws if the two players are in different worlds.
     */
    public double distance() {
        return playerA.getLocation().distance(playerB.getLocation());
    }

    /** Executes the trade. Called when both players are ready. */
    public boolean execute() {
        // Guards against a second run and against a ready flag cleared after toggleReady scheduled
        // this call.
        if (completed) return false;
        if (!(readyA && readyB)) return false;

        Player a = Bukkit.getPlayer(playerA.getUniqueId());
        Player b = Bukkit.getPlayer(playerB.getUniqueId());
        // A missing player turns the trade into a cancel, which returns offers to whoever is still
        // online.
        if (a == null || b == null) {
            cancel("A player went offline before the trade completed.");
            return false;
        }

        Economy econ = manager.getEconomy();
        // With no economy linked or money trading switched off, money offers are neither checked
        // nor moved.
        boolean moneyEnabled = econ != null && manager.isMoneyTradingEnabled();

        // validate both sides can honor their money offer
        if (moneyEnabled) {
            // Balances are checked again here because they may have changed since the amounts were
            // entered. Failing either check cancels before anything moves.
            if (moneyA > 0 && !econ.has(a, moneyA)) {
                cancel(a.getName() + " can no longer afford their offer.");
                return false;
            }
            if (moneyB > 0 && !econ.has(b, moneyB)) {
                cancel(b.getName() + " can no longer afford their offer.");
                return false;
            }
        }

        // Marked complete and deregistered before anything is moved, so later calls to cancel,
        // refreshStatus or syncFrom return at their guards.
        completed = true;
        manager.removeSession(this);

        // transfer money
        if (moneyEnabled) {
            // Each positive offer is withdrawn from the giver and deposited to the other player.
            if (moneyA > 0) { econ.withdrawPlayer(a, moneyA); econ.depositPlayer(b, moneyA); }
            if (moneyB > 0) { econ.withdrawPlayer(b, moneyB); econ.depositPlayer(a, moneyB); }
        }

        // transfer items
        List<ItemStack> offersA = takeOffered(invA, OFFER_START_A, OFFER_END_A);
        // Each side is read from the owner's own, editable GUI. takeOffered also clears the
        // mirrored copies on the other GUI.
        List<ItemStack> offersB = takeOffered(invB, OFFER_START_B, OFFER_END_B);
        // A's items go to B and B's to A. Whatever does not fit is dropped at the receiver's
        // location.
        giveItems(b, offersA);
        giveItems(a, offersB);

        a.closeInventory();
        b.closeInventory();

        // The counts are stacks, not items: three full stacks of 64 are reported as 3 item(s).
        a.sendMessage(ChatColor.GREEN + "[Trade] Trade complete with " + ChatColor.AQUA + b.getName()
                + ChatColor.GREEN + ". You received " + offersB.size() + " item(s)"
                + (moneyB > 0 ? " and $" + TradeManager.formatMoney(moneyB) : "") + ".");
        b.sendMessage(ChatColor.GREEN + "[Trade] Trade complete with " + ChatColor.AQUA + a.getName()
                + ChatColor.GREEN + ". You received " + offersA.size() + " item(s)"
                + (moneyA > 0 ? " and $" + TradeManager.formatMoney(moneyA) : "") + ".");

        manager.getPlugin().logDebug("Trade completed: " + a.getName() + " <-> " + b.getName()
                + " items:" + offersA.size() + "/" + offersB.size()
                + " money:$" + moneyA + "/$" + moneyB);
        return true;
    }

    /** Cancels the trade and returns all offered items. */
    public void cancel(String reason) {
        // Setting completed first makes any later cancel or execute return at its guard.
        if (completed) return;
        completed = true;
        manager.removeSession(this);

        Player a = Bukkit.getPlayer(playerA.getUniqueId());
        Player b = Bukkit.getPlayer(playerB.getUniqueId());
        // Both offer ranges are emptied from the GUIs before the online checks. Each online player
        // gets back only their own offer.
        List<ItemStack> offersA = takeOffered(invA, OFFER_START_A, OFFER_END_A);
        List<ItemStack> offersB = takeOffered(invB, OFFER_START_B, OFFER_END_B);

        if (a != null) {
            giveItems(a, offersA);
            a.closeInventory();
            a.sendMessage(ChatColor.RED + "[Trade] Trade cancelled: " + ChatColor.YELLOW + reason);
        }
        if (b != null) {
            giveItems(b, offersB);
            b.closeInventory();
            b.sendMessage(ChatColor.RED + "[Trade] Trade cancelled: " + ChatColor.YELLOW + reason);
        }
        manager.getPlugin().logDebug("Trade cancelled (" + reason + ")");
    }

    /** Rebuilds the GUI buttons from the current session state. */
    public void refreshStatus() {
        // After completion the GUIs are left as they are.
        if (completed) return;

        // READY buttons
        invA.setItem(READY_A, readyButton(playerA, readyA, playerA));
        // Ready and money buttons are built per viewer because their lore calls the owner "you"
        // and names the owner to the other player. Slot positions are the same in both GUIs.
        invB.setItem(READY_A, readyButton(playerA, readyA, playerB));
        invA.setItem(READY_B, readyButton(playerB, readyB, playerA));
        invB.setItem(READY_B, readyButton(playerB, readyB, playerB));

        // player heads with their balance
        setBoth(HEAD_A, playerHead(playerA));
        // Heads look the same to both viewers and show the current economy balance, read again on
        // every redraw.
        setBoth(HEAD_B, playerHead(playerB));

        // money buttons
        invA.setItem(MONEY_A, moneyButton(playerA, moneyA, readyA, playerA));
        invB.setItem(MONEY_A, moneyButton(playerA, moneyA, readyA, playerB));
        invA.setItem(MONEY_B, moneyButton(playerB, moneyB, readyB, playerA));
        invB.setItem(MONEY_B, moneyButton(playerB, moneyB, readyB, playerB));

        setBoth(STATUS, statusItem());
        setBoth(CANCEL, cancelButton());
    }

    private void setBoth(int slot, ItemStack item) {
        invA.setItem(slot, item);
        invB.setItem(slot, item);
    }

    /**
     * Black panes named with a single space fill the ten layout slots that hold no button, and
     * each slot gets its own clone.
     */
    private void fillUnusedSlots() {
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        meta.setDisplayName(" ");
        pane.setItemMeta(meta);
        int[] unused = {19, 20, 21, 23, 24, 25, 46, 48, 50, 52};
        for (int slot : unused) setBoth(slot, pane.clone());
    }

    /** Marks the other player's offer rows so each player can tell their own grid apart. */
    private void applyTints() {
        // in A's view, B's offer rows (read-only) are tinted gray
        for (int i = OFFER_START_B; i <= OFFER_END_B; i++) invA.setItem(i, tintPane());
        // in B's view, A's offer rows are tinted gray as well
        for (int i = OFFER_START_A; i <= OFFER_END_A; i++) invB.setItem(i, tintPane());
    }

    /**
     * Builds a fresh pane on each call, and isTint compares against this type and its one-space
     * display name.
     */
    private ItemStack tintPane() {
        ItemStack it = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(" ");
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Tint panes are recognised by material and name, so a player's own gray panes are not.
     */
    private boolean isTint(ItemStack it) {
        // isSimilar ignores stack size, so a tint pane of any amount is recognised.
        return it != null && it.isSimilar(tintPane());
    }

    /**
     * Copies the slots a player is allowed to edit from their GUI into the
     * matching (read-only, mirrored) review slots on the other GUI.
     * @return true if anything changed.
     */
    public boolean syncFrom(Player p) {
        // Only the caller's own range is copied, and only onto the other GUI. A non-participant
        // changes nothing and gets false.
        if (completed) return false;
        boolean changed = false;
        if (p.equals(playerA)) {
            for (int i = OFFER_START_A; i <= OFFER_END_A; i++) {
                ItemStack it = invA.getItem(i);
                // Empty, air and tint slots become a fresh tint on the mirror. Real items are
                // cloned so the mirror holds its own stack rather than the editable one.
                ItemStack next = (it == null || it.getType() == Material.AIR || isTint(it)) ? tintPane()
                        : it.clone();
                // ItemStack equality includes amount, so splitting 10 diamonds in slot 3 down to 9
                // counts as a change and unlocks both players.
                if (!next.equals(invB.getItem(i))) { changed = true; invB.setItem(i, next); }
            }
        } else if (p.equals(playerB)) {
            for (int i = OFFER_START_B; i <= OFFER_END_B; i++) {
                ItemStack it = invB.getItem(i);
                ItemStack next = (it == null || it.getType() == Material.AIR || isTint(it)) ? tintPane()
                        : it.clone();
                if (!next.equals(invA.getItem(i))) { changed = true; invA.setItem(i, next); }
            }
        }
        // The flags are cleared but the buttons are not redrawn here. The GUIs show the unlocked
        // state only after refreshStatus runs.
        if (changed) unreadyBoth();
        return changed;
    }

    /** Any change to an offer invalidates both ready flags. */
    private void unreadyBoth() {
        readyA = false;
        readyB = false;
    }

    /**
     * The pane is green when ready and red otherwise. p owns the button, and viewer decides
     * whether the lore speaks to them directly.
     */
    private ItemStack readyButton(Player p, boolean ready, Player viewer) {
        ItemStack it = new ItemStack(ready ? Material.GREEN_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(String.valueOf(ChatColor.RESET) + (ready ? ChatColor.GREEN : ChatColor.RED)
                + (ready ? "READY" : "NOT READY") + " - " + p.getName());
        List<String> lore = new ArrayList<>();
        if (viewer.equals(p)) {
            lore.add(ChatColor.GRAY + (ready ? "You are locked in. Click to unlock your offers." : "Click to lock in your offers."));
        } else {
            lore.add(ChatColor.GRAY + (ready ? p.getName() + " is locked in." : "Waiting for " + p.getName() + " to lock in."));
        }
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Shows a balance of 0 when no economy is linked.
     */
    private ItemStack playerHead(Player p) {
        ItemStack it = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) it.getItemMeta();
        meta.setPlayerProfile(p.getPlayerProfile());
        Economy econ = manager.getEconomy();
        double bal = econ != null ? econ.getBalance(p) : 0;
        meta.setDisplayName(ChatColor.GOLD + p.getName());
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Balance: $" + TradeManager.formatMoney(bal));
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Both viewers see the owner's offered amount, but only the owner is told the button opens the
     * amount menu.
     */
    private ItemStack moneyButton(Player p, double offered, boolean ready, Player viewer) {
        ItemStack it = new ItemStack(Material.SUNFLOWER);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + "Add Money");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + (viewer.equals(p)
                ? "Your offering: $" : p.getName() + "'s offering: $")
                + TradeManager.formatMoney(offered));
        // A locked-in owner is told to unlock first, matching the ready button's lore.
        if (ready) {
            lore.add(ChatColor.RED + (viewer.equals(p)
                    ? "You are locked in - unlock your side first" : p.getName() + " is locked in"));
        } else {
            lore.add(ChatColor.GRAY + (viewer.equals(p)
                    ? "Click to open the money amount menu" : p.getName() + "'s money offer"));
        }
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Item counts come from each player's own GUI. The last lore line checks both flags set first,
     * then A alone, then B alone.
     */
    private ItemStack statusItem() {
        ItemStack it = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Trade Status");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + playerA.getName() + ": " + ChatColor.WHITE
                + countOffers(invA, OFFER_START_A, OFFER_END_A) + " item(s)"
                + (moneyA > 0 ? ChatColor.GOLD + ", $" + TradeManager.formatMoney(moneyA) : ""));
        lore.add(ChatColor.GRAY + playerB.getName() + ": " + ChatColor.WHITE
                + countOffers(invB, OFFER_START_B, OFFER_END_B) + " item(s)"
                + (moneyB > 0 ? ChatColor.GOLD + ", $" + TradeManager.formatMoney(moneyB) : ""));
        if (readyA && readyB) lore.add(ChatColor.GREEN + "Both ready - trade will complete!");
        else if (readyA) lore.add(ChatColor.GREEN + playerA.getName() + " is ready.");
        else if (readyB) lore.add(ChatColor.GREEN + playerB.getName() + " is ready.");
        else lore.add(ChatColor.YELLOW + "Waiting for both players to ready up.");
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }

    private ItemStack cancelButton() {
        ItemStack it = new ItemStack(Material.BARRIER);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Cancel Trade");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Cancels the trade and returns your items");
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Counts stacks, not items, using the same empty-and-tint test as takeOffered, so the status
     * matches what a trade would hand over.
     */
    private int countOffers(Inventory src, int start, int end) {
        int count = 0;
        for (int i = start; i <= end; i++) {
            ItemStack it = src.getItem(i);
            if (it != null && it.getType() != Material.AIR && !isTint(it)) count++;
        }
        return count;
    }

    /** Pulls all offered items out of an inventory range, clearing those slots in both GUIs. */
    private List<ItemStack> takeOffered(Inventory src, int start, int end) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            ItemStack it = src.getItem(i);
            // Tint panes are left in place and only real items are collected. Each collected slot
            // is emptied in both GUIs, since a slot index means the same offer position in either
            // view.
            if (it != null && it.getType() != Material.AIR && !isTint(it)) {
                items.add(it);
                invA.setItem(i, null);
                invB.setItem(i, null);
            }
        }
        return items;
    }

    /**
     * Null or empty lists do nothing. addItem returns the leftovers it could not place, and each
     * is dropped naturally at the player's location.
     */
    private void giveItems(Player p, List<ItemStack> items) {
        if (items == null || items.isEmpty()) return;
        HashMap<Integer, ItemStack> overflow = p.getInventory().addItem(items.toArray(new ItemStack[0]));
        for (ItemStack drop : overflow.values()) {
            p.getWorld().dropItemNaturally(p.getLocation(), drop);
        }
    }
}
