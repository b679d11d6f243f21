/*
 * Builds and runs chest menus for trading between players: a hub, an accept/deny screen for
 * requests, a player picker, a settings toggle and a money-offer editor, plus the listeners that
 * react to clicks, drags, closes, quits and moves. Menus opened here carry a MenuHolder and are
 * told apart in their click handlers by view title. Trade windows belong to
 * TradeSession.TradeHolder and are handled by raw slot number. Two static maps keyed by player
 * UUID carry money-editor state from opening the editor through button clicks to confirm or close,
 * and are cleared on confirm, close and quit.
 */
package com.tellatro.lost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Chest GUIs: per-trade inventories plus a "Trade" hub, request/player pickers,
 * settings and the money offer menu.
 */
public class TradeGUI implements Listener {

    /**
     * Source of sessions, requests, economy, config and the plugin used to schedule next-tick
     * tasks; the static open methods take their own manager argument instead of reading this
     * field.
     */
    private final TradeManager manager;
    // trade session a player is currently setting money for
    private static final Map<UUID, TradeSession> pendingMoneySession = new HashMap<>();
    // money amount currently shown in a player's money menu
    private static final Map<UUID, Double> pendingMoneyOffer = new HashMap<>();

    /**
     * Only the instance event handlers use the stored manager; menus opened through the static
     * methods still route their clicks back through these handlers.
     */
    public TradeGUI(TradeManager manager) {
        this.manager = manager;
    }

    /**
     * Inventory holder marking the menus opened by this class,
     * so inventory event handlers only ever touch GUIs we own.
     */
    private static final class MenuHolder implements InventoryHolder {
        /**
         * The holder is only a type marker checked by isMenu, so it exposes no inventory of its
         * own.
         */
        @Override
        public Inventory getInventory() {
            return null;
        }
    }

    /**
     * Whether the given inventory is one of the menus opened by this class.
     */
    private static boolean isMenu(Inventory inv) {
        // A null holder fails the instanceof test, so unowned inventories return false.
        return inv.getHolder() instanceof MenuHolder;
    }

    private static String getPlayerName(UUID uuid) {
        // An offline player the server has never seen can have no stored name, in which case
        // "Unknown" is shown instead.
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return (name != null) ? name : "Unknown";
    }

    /**
     * The single-space display name still counts as a display name, so click handlers read " " for
     * a border pane and it matches no button.
     */
    private static ItemStack makeBorder() {
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta m = border.getItemMeta();
        m.setDisplayName(" ");
        border.setItemMeta(m);
        return border;
    }

    private static void fillBorder(Inventory inv) {
        // Every slot is overwritten, so callers must fill first and place buttons afterwards, or
        // the buttons are covered.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, makeBorder());
        }
    }

    /**
     * Delegating keeps menu amounts formatted the same way as the manager's own messages.
     */
    private static String formatMoney(double value) {
        return TradeManager.formatMoney(value);
    }

    /**
     * onMoneyMenuClick parses the amount back out of this display name, so labels must be "+" or
     * "-" followed by a number, apart from the special "+All".
     */
    private static ItemStack makeAdjustButton(Material mat, ChatColor color, String label) {
        ItemStack item = new ItemStack(mat);
        ItemMeta m = item.getItemMeta();
        m.setDisplayName(color + label);
        item.setItemMeta(m);
        return item;
    }

    /**
     * The name uses GOLD, which matches no branch in onMoneyMenuClick, so clicking the price
     * display does nothing.
     */
    private static ItemStack makePriceDisplay(double price) {
        ItemStack item = new ItemStack(Material.SUNFLOWER);
        ItemMeta m = item.getItemMeta();
        m.setDisplayName(ChatColor.GOLD + "$" + formatMoney(price));
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Current money offer");
        m.setLore(lore);
        item.setItemMeta(m);
        return item;
    }

    private static void setBalanceItem(Inventory inv, Player p, TradeManager manager, int slot) {
        // With no economy provider the balance shows as 0 rather than failing.
        double balance = (manager.getEconomy() != null) ? manager.getEconomy().getBalance(p) : 0.0;
        ItemStack gold = new ItemStack(Material.GOLD_INGOT);
        ItemMeta m = gold.getItemMeta();
        m.setDisplayName(ChatColor.GOLD + "Your Balance: $" + formatMoney(balance));
        gold.setItemMeta(m);
        inv.setItem(slot, gold);
    }

    /**
     * An online player's live profile is reused; for anyone else a profile is built from the UUID
     * and the stored name, which may be "Unknown".
     */
    private static ItemStack playerHead(UUID uuid) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            meta.setPlayerProfile(online.getPlayerProfile());
        } else {
            meta.setPlayerProfile(Bukkit.createProfile(uuid, getPlayerName(uuid)));
        }
        head.setItemMeta(meta);
        return head;
    }

    /** Display the inventory to both participants of the trade session. */
    public static void open(TradeSession session) {
        // Each participant gets the view returned for them, so A and B can see differently
        // arranged windows of the same session.
        Player a = session.getPlayerA(), b = session.getPlayerB();
        a.openInventory(session.getInventory(a));
        b.openInventory(session.getInventory(b));
    }

    /**
     * Opens the "Trade" hub. Buttons at 10/12/14/16 sit in the middle row
     * of the 27-slot chest.
     */
    public static void openHub(Player p, TradeManager manager) {
        // Every opener checks the permission itself, because the hub and submenus can each be
        // reached on their own.
        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission to use the trade menu.");
            return;
        }

        // onHubClick finds this menu by the exact title "Trade", so the title here and the check
        // there must change together.
        Inventory inv = Bukkit.createInventory(new MenuHolder(), 27, "Trade");

        // Fetched once and reused for both the hopper's count and the paper's detail, so the two
        // agree within one opening.
        Collection<TradeRequest> requests = manager.getPendingRequests(p);

        // Pending Requests (top-left) - Hopper
        ItemStack pendingBtn = new ItemStack(Material.HOPPER);
        ItemMeta pendingMeta = pendingBtn.getItemMeta();
        pendingMeta.setDisplayName(ChatColor.YELLOW + "Pending Requests");
        List<String> pendingLore = new ArrayList<>();
        if (requests.isEmpty()) {
            pendingLore.add(ChatColor.GRAY + "No pending trade requests");
        } else {
            pendingLore.add(ChatColor.GREEN + "You have " + requests.size() + " pending request(s)");
        }
        pendingLore.add(ChatColor.GRAY + "Click to view and accept/deny");
        pendingMeta.setLore(pendingLore);
        pendingBtn.setItemMeta(pendingMeta);
        inv.setItem(0, pendingBtn);

        // Settings (top-right) - Iron pickaxe
        ItemStack settingsBtn = new ItemStack(Material.IRON_PICKAXE);
        ItemMeta settingsMeta = settingsBtn.getItemMeta();
        settingsMeta.setDisplayName(ChatColor.GRAY + "Settings");
        settingsMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        List<String> settingsLore = new ArrayList<>();
        settingsLore.add(ChatColor.GRAY + "Configure your trade preferences");
        settingsMeta.setLore(settingsLore);
        settingsBtn.setItemMeta(settingsMeta);
        inv.setItem(8, settingsBtn);

        // Request Trade (row 2, left of detail) - Emerald
        ItemStack requestBtn = new ItemStack(Material.EMERALD);
        ItemMeta requestMeta = requestBtn.getItemMeta();
        requestMeta.setDisplayName(ChatColor.GREEN + "Request Trade");
        List<String> requestLore = new ArrayList<>();
        requestLore.add(ChatColor.GRAY + "Click, then type a player name in chat");
        requestLore.add(ChatColor.GRAY + "to send them a trade request");
        requestMeta.setLore(requestLore);
        requestBtn.setItemMeta(requestMeta);
        inv.setItem(10, requestBtn);

        // Pending Request detail (row 2, middle) - shows first pending request or "no requests"
        ItemStack detailBtn = new ItemStack(Material.PAPER);
        ItemMeta detailMeta = detailBtn.getItemMeta();
        detailMeta.setDisplayName(ChatColor.GOLD + "Pending Request");
        List<String> detailLore = new ArrayList<>();
        if (requests.isEmpty()) {
            detailLore.add(ChatColor.GRAY + "No pending request");
        } else {
            // Only the first request in the collection's iteration order is described; any others
            // are counted but not named.
            TradeRequest req = requests.iterator().next();
            detailLore.add(ChatColor.GRAY + "From: " + ChatColor.WHITE + req.requesterName);
            detailLore.add(ChatColor.GRAY + "Click to accept or deny");
        }
        detailMeta.setLore(detailLore);
        detailBtn.setItemMeta(detailMeta);
        inv.setItem(12, detailBtn);

        // Cancel Trade (row 2, right) - Barrier
        boolean inTrade = manager.getSession(p) != null;
        ItemStack cancelBtn = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancelBtn.getItemMeta();
        cancelMeta.setDisplayName(inTrade ? ChatColor.RED + "Cancel Current Trade" : ChatColor.GRAY + "No Active Trade");
        List<String> cancelLore = new ArrayList<>();
        if (inTrade) {
            cancelLore.add(ChatColor.GRAY + "Cancel your current trade and return your items");
        } else {
            cancelLore.add(ChatColor.GRAY + "You are not currently in a trade");
        }
        cancelMeta.setLore(cancelLore);
        cancelBtn.setItemMeta(cancelMeta);
        inv.setItem(14, cancelBtn);

        // Help (row 2, far right) - Book
        ItemStack helpBtn = new ItemStack(Material.BOOK);
        ItemMeta helpMeta = helpBtn.getItemMeta();
        helpMeta.setDisplayName(ChatColor.BLUE + "Help");
        List<String> helpLore = new ArrayList<>();
        helpLore.add(ChatColor.GRAY + "View trade commands and usage");
        helpMeta.setLore(helpLore);
        helpBtn.setItemMeta(helpMeta);
        inv.setItem(16, helpBtn);

        p.openInventory(inv);
    }

    /**
     * Opens the request accept/deny menu for a player with pending requests.
     */
    public static void openRequestMenu(Player p, TradeManager manager) {
        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission to use the trade menu.");
            return;
        }

        // With no requests the player is told so and sent back to the hub instead of seeing an
        // empty accept/deny screen.
        Collection<TradeRequest> requests = manager.getPendingRequests(p);
        if (requests.isEmpty()) {
            p.sendMessage(ChatColor.YELLOW + "[Trade] You have no pending trade requests.");
            openHub(p, manager);
            return;
        }

        // Nine slots: accept at 0, requester head at 4, deny at 6, back at 8.
        Inventory inv = Bukkit.createInventory(new MenuHolder(), 9, "Trade Request");

        // Show the first pending request
        TradeRequest req = requests.iterator().next();

        // Accept button
        ItemStack acceptBtn = new ItemStack(Material.EMERALD_BLOCK);
        // The screen shows one requester, but the click handler passes null to acceptTrade and
        // denyTrade rather than this requester, so which request is acted on is left to the
        // manager.
        ItemMeta acceptMeta = acceptBtn.getItemMeta();
        acceptMeta.setDisplayName(ChatColor.GREEN + "Accept Trade");
        List<String> acceptLore = new ArrayList<>();
        acceptLore.add(ChatColor.GRAY + "Accept the trade request from " + req.requesterName);
        acceptMeta.setLore(acceptLore);
        acceptBtn.setItemMeta(acceptMeta);
        inv.setItem(0, acceptBtn);

        // Request info
        ItemStack head = playerHead(req.requester);
        // playerHead sets the skin; the display name is then replaced with the request text.
        ItemMeta headMeta = head.getItemMeta();
        headMeta.setDisplayName(ChatColor.AQUA + req.requesterName + " wants to trade");
        List<String> headLore = new ArrayList<>();
        headLore.add(ChatColor.GRAY + "Pending trade request");
        headMeta.setLore(headLore);
        head.setItemMeta(headMeta);
        inv.setItem(4, head);

        // Deny button
        ItemStack denyBtn = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta denyMeta = denyBtn.getItemMeta();
        denyMeta.setDisplayName(ChatColor.RED + "Deny Trade");
        List<String> denyLore = new ArrayList<>();
        denyLore.add(ChatColor.GRAY + "Decline the trade request from " + req.requesterName);
        denyMeta.setLore(denyLore);
        denyBtn.setItemMeta(denyMeta);
        inv.setItem(6, denyBtn);

        // Back button
        ItemStack backBtn = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backBtn.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back to Trade");
        backBtn.setItemMeta(backMeta);
        inv.setItem(8, backBtn);

        p.openInventory(inv);
    }

    /**
     * Opens a player select menu for sending trade requests.
     */
    public static void openPlayerSelect(Player p, TradeManager manager) {
        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission to use the trade menu.");
            return;
        }

        // Self is excluded by UUID comparison, so a player never appears in their own picker.
        List<Player> targets = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.getUniqueId().equals(p.getUniqueId())) {
                targets.add(online);
            }
        }

        if (targets.isEmpty()) {
            p.sendMessage(ChatColor.YELLOW + "[Trade] No other players are online to trade with.");
            openHub(p, manager);
            return;
        }

        // Room for every target plus one back button, rounded up to whole rows and capped at six
        // rows. Examples: 3 targets give (3+1+8)/9 = 1 row of 9; 8 targets give 17/9 = 1 row,
        // exactly 8 heads plus back; 9 targets give 18/9 = 2 rows; 60 targets give 69/9 = 7 rows,
        // capped to 54 slots.
        int size = Math.min(54, ((targets.size() + 1 + 8) / 9) * 9);
        Inventory inv = Bukkit.createInventory(new MenuHolder(), size, "Select Player");

        // Show each available player's head, in the slots before the back button
        for (int i = 0; i < targets.size() && i < size - 1; i++) {
            Player target = targets.get(i);
            ItemStack head = playerHead(target.getUniqueId());
            ItemMeta headMeta = head.getItemMeta();
            // The plain player name after the color code is the lookup key: onSelectClick strips
            // colors and resolves the player by exact name.
            headMeta.setDisplayName(ChatColor.AQUA + target.getName());
            List<String> headLore = new ArrayList<>();
            headLore.add(ChatColor.GRAY + "Click to send a trade request");
            headMeta.setLore(headLore);
            head.setItemMeta(headMeta);
            inv.setItem(i, head);
        }

        // Back button at the end
        ItemStack backBtn = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backBtn.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back to Trade");
        backBtn.setItemMeta(backMeta);
        inv.setItem(size - 1, backBtn);

        p.openInventory(inv);
    }

    /**
     * Opens the settings menu with toggleable preferences.
     */
    public static void openSettings(Player p, TradeManager manager) {
        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission to use the trade menu.");
            return;
        }

        // This menu is 27 slots with the toggle in the center (13) and back below it (22).
        Inventory inv = Bukkit.createInventory(new MenuHolder(), 27, "Trade Settings");

        // Fill with border
        ItemStack border = makeBorder();
        for (int i = 0; i < 27; i++) {
            // Each slot gets its own clone instead of one shared stack instance.
            inv.setItem(i, border.clone());
        }

        // Accept Requests toggle (center) - Barrel
        boolean accepting = manager.isAcceptingRequests(p.getUniqueId());
        ItemStack toggleBtn = new ItemStack(Material.BARREL);
        ItemMeta toggleMeta = toggleBtn.getItemMeta();
        // The name text stays "Trade Requests" while its color shows the state, which is why
        // onSettingsClick matches it with endsWith.
        toggleMeta.setDisplayName((accepting ? ChatColor.GREEN : ChatColor.RED) + "Trade Requests");
        List<String> toggleLore = new ArrayList<>();
        toggleLore.add(ChatColor.GRAY + "Control who can send you trade requests");
        if (accepting) {
            toggleLore.add(ChatColor.GREEN + "Enabled: Players can request trades with you");
        } else {
            toggleLore.add(ChatColor.RED + "Disabled: You won't receive trade requests");
        }
        toggleLore.add("");
        toggleLore.add(ChatColor.GRAY + "Click to toggle");
        toggleMeta.setLore(toggleLore);
        toggleBtn.setItemMeta(toggleMeta);
        inv.setItem(13, toggleBtn);

        // Back button
        ItemStack backBtn = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backBtn.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back to Trade");
        backBtn.setItemMeta(backMeta);
        inv.setItem(22, backBtn);

        p.openInventory(inv);
    }

    /**
     * Handles clicking items in the "Trade" hub.
     */
    @EventHandler
    public void onHubClick(InventoryClickEvent e) {
        // Recognized by view title, not holder; the LOWEST-priority global handler has already
        // cancelled the click for MenuHolder menus.
        if (!e.getView().getTitle().equals("Trade")) return;
        e.setCancelled(true);  // hub is buttons-only, nothing here is moved/taken
        // The click stays cancelled even for a non-player clicker; only the actions below need a
        // Player.
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        // Permission is rechecked on click because it can be revoked while the menu is open.
        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission to use the trade menu.");
            p.closeInventory();
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        // Clicks on empty slots do nothing.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        ItemMeta clickedMeta = clicked.getItemMeta();
        if (clickedMeta == null || !clickedMeta.hasDisplayName()) return;
        String display = clickedMeta.getDisplayName();

        // Buttons are matched by exact display name including color codes, so any change to a name
        // or color in openHub must be mirrored here.
        if (display.equals(ChatColor.YELLOW + "Pending Requests")) {
            // Open accept/deny menu
            openRequestMenu(p, manager);
        } else if (display.equals(ChatColor.GRAY + "Settings")) {
            // Open settings menu
            openSettings(p, manager);
        } else if (display.equals(ChatColor.GREEN + "Request Trade")) {
            // Open player selection menu
            openPlayerSelect(p, manager);
        } else if (display.equals(ChatColor.GOLD + "Pending Request")) {
            // Open accept/deny menu (re-entry via detail paper, only if a request actually exists)
            if (manager.getPendingRequests(p).isEmpty()) {
                p.sendMessage(ChatColor.YELLOW + "[Trade] You have no pending trade requests.");
            } else {
                openRequestMenu(p, manager);
            }
        } else if (display.equals(ChatColor.RED + "Cancel Current Trade")) {
            // cancelTrade reports false when the player had no session; the menu is closed in both
            // cases.
            if (!manager.cancelTrade(p)) {
                p.sendMessage(ChatColor.YELLOW + "[Trade] You aren't in a trade.");
            }
            p.closeInventory();
        } else if (display.equals(ChatColor.BLUE + "Help")) {
            // Help goes to chat and leaves the hub open.
            p.sendMessage(ChatColor.YELLOW + "Usage: "
                    + ChatColor.GREEN + "/trade <player> " + ChatColor.WHITE + "| "
                    + ChatColor.GREEN + "/trade accept [player] " + ChatColor.WHITE + "| "
                    + ChatColor.GREEN + "/trade deny [player] " + ChatColor.WHITE + "| "
                    + ChatColor.GREEN + "/trade cancel");
        }
    }

    /**
     * Handles clicking in the request accept/deny menu.
     */
    @EventHandler
    public void onRequestMenuClick(InventoryClickEvent e) {
        // Same title-based gating as the hub, for the nine-slot accept/deny screen.
        if (!e.getView().getTitle().equals("Trade Request")) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission.");
            p.closeInventory();
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Items without a display name become an empty string, which matches no button.
        String display = (clicked.getItemMeta() != null && clicked.getItemMeta().hasDisplayName())
                ? clicked.getItemMeta().getDisplayName() : "";

        if (display.equals(ChatColor.GREEN + "Accept Trade")) {
            // The menu is not closed or reopened here; whatever window follows is up to
            // acceptTrade.
            manager.acceptTrade(p, null);
        } else if (display.equals(ChatColor.RED + "Deny Trade")) {
            // Reopening the hub after denying rebuilds it, so its request count and detail reflect
            // the removal.
            manager.denyTrade(p, null);
            openHub(p, manager);
        } else if (display.equals(ChatColor.RED + "Back to Trade")) {
            openHub(p, manager);
        }
    }

    /**
     * Handles clicking in the player select menu.
     */
    @EventHandler
    public void onSelectClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals("Select Player")) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission.");
            p.closeInventory();
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        String display = (clicked.getItemMeta() != null && clicked.getItemMeta().hasDisplayName())
                ? clicked.getItemMeta().getDisplayName() : "";

        // Back is checked first because the head check below would otherwise need to exclude the
        // barrier.
        if (display.equals(ChatColor.RED + "Back to Trade")) {
            openHub(p, manager);
            return;
        }

        // If it's a player head, extract the player and send request
        if (clicked.getType() == Material.PLAYER_HEAD && !display.isEmpty()) {
            // The color-stripped display name is resolved with an exact-name lookup; it returns
            // null if the player left after the picker was built.
            Player target = Bukkit.getPlayerExact(ChatColor.stripColor(display));
            if (target == null) {
                p.sendMessage(ChatColor.RED + "[Trade] That player went offline.");
                // Reopening rebuilds the picker from the players online now, dropping the one who
                // left.
                openPlayerSelect(p, manager);
                return;
            }
            // The picker closes after sending, whatever requestTrade decides.
            manager.requestTrade(p, target);
            p.closeInventory();
        }
    }

    /**
     * Handles clicking in the settings menu.
     */
    @EventHandler
    public void onSettingsClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals("Trade Settings")) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        if (!p.hasPermission("losttrading.use")) {
            p.sendMessage("You do not have permission.");
            p.closeInventory();
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        String display = (clicked.getItemMeta() != null && clicked.getItemMeta().hasDisplayName())
                ? clicked.getItemMeta().getDisplayName() : "";

        // endsWith matches the toggle whether its name is green or red.
        if (display.endsWith("Trade Requests")) {
            // toggle returns the new state, which picks the chat message.
            boolean accepting = manager.toggleAcceptingRequests(p.getUniqueId());
            if (accepting) {
                p.sendMessage(ChatColor.GREEN + "[Trade] You are now accepting trade requests.");
            } else {
                p.sendMessage(ChatColor.YELLOW + "[Trade] You are no longer accepting trade requests.");
            }
            // Reopening redraws the toggle with its new color and lore.
            openSettings(p, manager);  // Refresh the settings menu
        } else if (display.equals(ChatColor.RED + "Back to Trade")) {
            openHub(p, manager);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Only trade session inventories (TradeSession.TradeHolder)
        if (!(e.getInventory().getHolder() instanceof TradeSession.TradeHolder)) return;

        // Raw slots count the top inventory first; this handler treats 0 to 53 as the trade window
        // and 54 and up as the player's own inventory. A click outside the window has raw slot
        // -999 and so falls through to the cancelled top-window path.
        int raw = e.getRawSlot();

        // Clicking in your own bottom inventory is allowed
        if (raw >= 54) {
            // A double-click gathers like items from the whole view, the other side's offer too.
            if (e.getAction() == InventoryAction.COLLECT_TO_CURSOR) e.setCancelled(true);
            // Shift-clicking from the bottom inventory would push the item into the trade window
            // without the ownership and lock checks below, so it is blocked and the player is told
            // to drag instead.
            if (e.isShiftClick()) {
                e.setCancelled(true);
                e.getWhoClicked().sendMessage(ChatColor.YELLOW + "Drag items into your trade slots instead.");
            }
            return;
        }
        // Every top-window click starts cancelled; only the own-offer-slot branch below can
        // re-allow it.
        e.setCancelled(true);
        TradeSession s = ((TradeSession.TradeHolder) e.getInventory().getHolder()).getSession();
        if (s == null || s.isCompleted()) return;
        // The cast assumes a player clicker, since only players open trade windows.
        Player p = (Player) e.getWhoClicked();

        // Buttons
        if (isButtonSlot(raw)) {
            handleButton(s, p, raw);
            return;
        }

        // locked in - no more changes
        if (s.isReady(p)) return;

        // Your own offer slot: allow the change through, then re-sync everything
        if (s.isOfferSlot(raw) && s.belongsTo(p, raw)) {
            // Un-cancels the click that was cancelled above for every top slot. Only a player's
            // own, unlocked offer slot lets an item move, and not by a double-click.
            e.setCancelled(e.getAction() == InventoryAction.COLLECT_TO_CURSOR);
            // The item move happens only after all handlers return, so the sync runs next tick to
            // read the slot's new contents and then refresh the status display.
            Bukkit.getScheduler().runTask(manager.getPlugin(), () -> {
                s.syncFrom(p);
                s.refreshStatus();
            });
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getInventory().getHolder() instanceof TradeSession.TradeHolder)) return;

        // The session comes from the window's own holder, not from the manager's per-player
        // lookup.
        TradeSession s = ((TradeSession.TradeHolder) e.getInventory().getHolder()).getSession();
        if (s == null || s.isCompleted()) {
            e.setCancelled(true);
            return;
        }
        Player p = (Player) e.getWhoClicked();
        if (s.isReady(p)) {
            e.setCancelled(true);
            return;
        }
        // allow the drag only if every slot belongs to your side
        for (int slot : e.getInventorySlots()) {
            // One slot outside the player's side cancels the whole drag, so items are never spread
            // partly into the other offer.
            if (!s.belongsTo(p, slot)) {
                e.setCancelled(true);
                return;
            }
        }

        // As with clicks, the sync waits one tick so the dragged items have landed.
        Bukkit.getScheduler().runTask(manager.getPlugin(), () -> {
            s.syncFrom(p);
            s.refreshStatus();
        });
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof TradeSession.TradeHolder)) return;
        Player p = (Player) e.getPlayer();
        // Opening the money editor closes the trade window and fires this event; the pending-money
        // entry put in place first keeps that close from cancelling the trade.
        if (pendingMoneySession.containsKey(p.getUniqueId())) return;
        TradeSession s = ((TradeSession.TradeHolder) e.getInventory().getHolder()).getSession();
        if (s == null || s.isCompleted()) return;
        // Closing the trade window any other way cancels the trade for both participants.
        s.cancel(p.getName() + " closed the trade.");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // On disconnect the running trade is cancelled, requests from or to the player are dropped
        // and any money-editor state is discarded.
        TradeSession s = manager.getSession(e.getPlayer());
        if (s != null && !s.isCompleted()) s.cancel(e.getPlayer().getName() + " disconnected.");
        manager.removeRequestsByPlayer(e.getPlayer().getUniqueId());
        clearMoneyState(e.getPlayer());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        // Only a change of block position continues, so turning the head or moving within a block
        // costs no session lookup.
        if (e.getFrom().getBlockX() == e.getTo().getBlockX()
                && e.getFrom().getBlockY() == e.getTo().getBlockY()
                && e.getFrom().getBlockZ() == e.getTo().getBlockZ()) return;
        TradeSession s = manager.getSession(e.getPlayer());
        if (s == null || s.isCompleted()) return;
        // distance-limit defaults to 0, and 0 or a negative value turns the check off. With a
        // limit of 10, a distance of 10.5 cancels while exactly 10 does not.
        int limit = manager.getPlugin().getConfig().getInt("distance-limit", 0);
        if (limit <= 0) return;
        if (s.distance() > limit) s.cancel("You got too far apart.");
    }

    /**
     * The status slot counts as a button, so clicks there stay cancelled even though handleButton
     * has no action for it.
     */
    private boolean isButtonSlot(int slot) {
        return slot == TradeSession.READY_A || slot == TradeSession.READY_B || slot == TradeSession.STATUS
                || slot == TradeSession.CANCEL || slot == TradeSession.MONEY_A || slot == TradeSession.MONEY_B;
    }

    /**
     * Clicks on a button belonging to the other side, or on the status slot, fall through every
     * branch and do nothing beyond the cancel already applied.
     */
    private void handleButton(TradeSession s, Player p, int slot) {
        // Each ready button and money button responds only to its own side. Cancel works for
        // either player.
        if (slot == TradeSession.READY_A && p.equals(s.getPlayerA())) s.toggleReady(p);  // A button
        else if (slot == TradeSession.READY_B && p.equals(s.getPlayerB())) s.toggleReady(p);  // B button
        else if (slot == TradeSession.CANCEL) s.cancel(p.getName() + " cancelled the trade.");  // either player
        else if ((slot == TradeSession.MONEY_A && p.equals(s.getPlayerA()))
                || (slot == TradeSession.MONEY_B && p.equals(s.getPlayerB()))) {  // money button
            openMoneyMenu(s, p, manager);
        }
    }

    /**
     * Each refusal sends a message and leaves the trade window open, because no state has been
     * stored yet.
     */
    private void openMoneyMenu(TradeSession s, Player p, TradeManager manager) {
        if (!manager.isMoneyTradingEnabled()) {
            p.sendMessage(ChatColor.RED + "[Trade] Money trading is disabled on this server.");
            return;
        }

        if (manager.getEconomy() == null) {
            p.sendMessage(ChatColor.RED + "[Trade] No economy provider found.");
            return;
        }

        if (s.isCompleted()) return;

        if (s.isReady(p)) {
            p.sendMessage(ChatColor.RED + "[Trade] You are locked in. Unlock your side before adding money.");
            return;
        }

        // The editor starts from the current offer, so reopening it continues from the amount
        // already set.
        double current = s.getMoney(p);
        // Must be stored before the editor opens at the end: opening it closes the trade window,
        // and onClose skips cancelling only while this entry exists.
        pendingMoneySession.put(p.getUniqueId(), s);

        pendingMoneyOffer.put(p.getUniqueId(), current);

        // onMoneyMenuClick and onMoneyMenuClose both find this menu by the title "Set Money
        // Offer".
        Inventory inv = Bukkit.createInventory(new MenuHolder(), 54, "Set Money Offer");
        // The border is laid first and the buttons overwrite it.
        fillBorder(inv);

        setBalanceItem(inv, p, manager, 4);

        ItemStack info = new ItemStack(Material.SUNFLOWER);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(ChatColor.YELLOW + "Money to Offer");
        List<String> infoLore = new ArrayList<>();
        infoLore.add(ChatColor.GRAY + "Side: "
                + (p.equals(s.getPlayerA()) ? s.getPlayerA().getName() + " (A)" : s.getPlayerB().getName() + " (B)"));
        infoLore.add(ChatColor.GRAY + "Balance: $" + formatMoney(manager.getEconomy().getBalance(p)));
        infoLore.add(ChatColor.GRAY + "Use the buttons below to set your offer.");
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        inv.setItem(13, info);

        // The first row adjusts by 100, 10 and 1 around the price display at 22; the second row
        // adds 1000 steps and "+All".
        inv.setItem(19, makeAdjustButton(Material.RED_STAINED_GLASS_PANE, ChatColor.RED, "-100"));
        inv.setItem(20, makeAdjustButton(Material.RED_STAINED_GLASS_PANE, ChatColor.RED, "-10"));
        inv.setItem(21, makeAdjustButton(Material.RED_STAINED_GLASS_PANE, ChatColor.RED, "-1"));

        inv.setItem(22, makePriceDisplay(current));

        inv.setItem(23, makeAdjustButton(Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN, "+1"));
        inv.setItem(24, makeAdjustButton(Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN, "+10"));
        inv.setItem(25, makeAdjustButton(Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN, "+100"));

        inv.setItem(28, makeAdjustButton(Material.RED_STAINED_GLASS_PANE, ChatColor.RED, "-1000"));
        // Slots 21 and 29 both subtract 1, and 23 and 31 both add 1; the handler reads the label,
        // not the slot, so the pairs behave the same.
        inv.setItem(29, makeAdjustButton(Material.RED_STAINED_GLASS_PANE, ChatColor.RED, "-1"));

        inv.setItem(31, makeAdjustButton(Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN, "+1"));
        inv.setItem(32, makeAdjustButton(Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN, "+1000"));
        // "+All" is not a number, so onMoneyMenuClick handles it before the parsing step.
        inv.setItem(33, makeAdjustButton(Material.LIME_STAINED_GLASS_PANE, ChatColor.GREEN, "+All"));

        ItemStack cancelBtn = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancelBtn.getItemMeta();
        cancelMeta.setDisplayName(ChatColor.RED + "Cancel");
        List<String> cancelLore = new ArrayList<>();
        cancelLore.add(ChatColor.GRAY + "Return to the trade without changing money");
        cancelMeta.setLore(cancelLore);
        cancelBtn.setItemMeta(cancelMeta);
        inv.setItem(48, cancelBtn);

        ItemStack confirmBtn = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta confirmMeta = confirmBtn.getItemMeta();
        confirmMeta.setDisplayName(ChatColor.GREEN + "Confirm Money Offer");
        List<String> confirmLore = new ArrayList<>();
        confirmLore.add(ChatColor.GRAY + "Offer $" + formatMoney(current) + " in this trade");
        confirmMeta.setLore(confirmLore);
        confirmBtn.setItemMeta(confirmMeta);
        inv.setItem(50, confirmBtn);

        p.openInventory(inv);
    }

    /**
     * Both maps are cleared together so a session is never left without an offer value, or the
     * reverse.
     */
    private void clearMoneyState(Player p) {
        pendingMoneySession.remove(p.getUniqueId());
        pendingMoneyOffer.remove(p.getUniqueId());
    }

    private void renderMoneyOffer(InventoryClickEvent e, Player p, double updated) {
        // The stored value is what confirm reads; the display and confirm lore only mirror it.
        pendingMoneyOffer.put(p.getUniqueId(), updated);
        e.getInventory().setItem(22, makePriceDisplay(updated));
        ItemStack confirm = e.getInventory().getItem(50);
        // getItemMeta returns a copy, so the edited meta is set back on the stack and the stack is
        // put back in slot 50.
        if (confirm != null && confirm.getItemMeta() != null) {
            ItemMeta meta = confirm.getItemMeta();
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Offer $" + formatMoney(updated) + " in this trade");
            meta.setLore(lore);
            confirm.setItemMeta(meta);
            e.getInventory().setItem(50, confirm);
        }
    }

    @EventHandler
    public void onMoneyMenuClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals("Set Money Offer")) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        // The session comes from the map stored when the editor opened; with no entry or a
        // finished trade the editor is closed.
        TradeSession s = pendingMoneySession.get(p.getUniqueId());
        if (s == null || s.isCompleted()) {
            p.closeInventory();
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        ItemMeta clickedMeta = clicked.getItemMeta();
        if (clickedMeta == null || !clickedMeta.hasDisplayName()) return;
        String display = clickedMeta.getDisplayName();

        if (display.equals(ChatColor.RED + "Cancel")) {
            // Closing triggers onMoneyMenuClose, which reopens the trade window with the offer
            // unchanged.
            p.closeInventory();
            return;
        }

        if (display.equals(ChatColor.GREEN + "Confirm Money Offer")) {
            confirmMoneyOffer(s, p);
            return;
        }

        if (display.equals(ChatColor.GREEN + "+All")) {
            // "+All" replaces the offer with the full current balance rather than adding to it.
            double balance = (manager.getEconomy() != null) ? manager.getEconomy().getBalance(p) : 0.0;
            renderMoneyOffer(e, p, balance);
            return;
        }

        double delta = 0.0;
        // Both the pane material and the colored sign prefix must match, so black border panes and
        // the sunflower never parse. Example: "+100" on a lime pane leaves "100" after the prefix,
        // giving delta 100; "-1000" on a red pane gives -1000.
        if (clicked.getType() == Material.LIME_STAINED_GLASS_PANE && display.startsWith(ChatColor.GREEN + "+")) {
            String label = display.substring((ChatColor.GREEN + "+").length());
            try {
                delta = Double.parseDouble(label);
            } catch (NumberFormatException ignore) {
                return;
            }
        } else if (clicked.getType() == Material.RED_STAINED_GLASS_PANE && display.startsWith(ChatColor.RED + "-")) {
            String label = display.substring((ChatColor.RED + "-").length());
            try {
                delta = -Double.parseDouble(label);
            } catch (NumberFormatException ignore) {
                return;
            }
        } else {
            return;
        }

        double current = pendingMoneyOffer.getOrDefault(p.getUniqueId(), 0.0);
        // The offer is clamped at zero but has no upper clamp here. Example: current 5 with -10
        // becomes max(0, -5) = 0. The maximum and the balance are enforced only at confirm.
        double updated = Math.max(0.0, current + delta);
        renderMoneyOffer(e, p, updated);
    }

    /**
     * Every condition is checked again at confirm because the trade, the config or the balance may
     * have changed while the editor was open.
     */
    private void confirmMoneyOffer(TradeSession s, Player p) {
        if (!manager.isMoneyTradingEnabled()) {
            p.sendMessage(ChatColor.RED + "[Trade] Money trading is disabled on this server.");
            p.closeInventory();
            return;
        }
        if (manager.getEconomy() == null) {
            p.sendMessage(ChatColor.RED + "[Trade] No economy provider found.");
            p.closeInventory();
            return;
        }
        if (s.isCompleted()) {
            p.sendMessage(ChatColor.RED + "[Trade] That trade is no longer active.");
            clearMoneyState(p);
            p.closeInventory();
            return;
        }
        // Confirm is refused if the player is no longer part of the stored session.
        if (!s.participates(p)) {
            clearMoneyState(p);
            p.closeInventory();
            return;
        }
        if (s.isReady(p)) {
            p.sendMessage(ChatColor.RED + "[Trade] You are locked in. Unlock your side before adding money.");
            p.closeInventory();
            return;
        }
        // A rejection closes the editor, and onMoneyMenuClose then returns the player to the trade
        // window with the old offer.
        double amount = pendingMoneyOffer.getOrDefault(p.getUniqueId(), 0.0);
        double min = manager.getPlugin().getConfig().getDouble("min-money", 0.0);
        double max = manager.getPlugin().getConfig().getDouble("max-money", 1000000);
        if (amount > max) {
            p.sendMessage(ChatColor.RED + "[Trade] Maximum money per trade is $" + formatMoney(max) + ".");
            p.closeInventory();
            return;
        }
        // Zero skips the minimum and balance checks, so confirming 0 clears the offer. Example
        // with min-money 10: 5 is refused, 0 and 10 are accepted.
        if (amount > 0 && amount < min) {
            p.sendMessage(ChatColor.RED + "[Trade] Minimum money per trade is $" + formatMoney(min) + ".");
            p.closeInventory();
            return;
        }
        if (amount > 0 && !manager.getEconomy().has(p, amount)) {
            p.sendMessage(ChatColor.RED + "[Trade] You can't afford that.");
            p.closeInventory();
            return;
        }
        s.setMoney(p, amount);
        p.sendMessage(ChatColor.GREEN + "[Trade] Money offer set to " + ChatColor.YELLOW + "$" + formatMoney(amount) + ChatColor.GREEN + ".");
        // Cleared before reopening; the close of the editor then runs onMoneyMenuClose, whose
        // next-tick task finds the trade window open and only clears again.
        clearMoneyState(p);
        p.openInventory(s.getInventory(p));
    }

    @EventHandler
    public void onMoneyMenuClose(InventoryCloseEvent e) {
        if (!e.getView().getTitle().equals("Set Money Offer")) return;
        Player p = (Player) e.getPlayer();
        UUID id = p.getUniqueId();
        // The close event fires before any next inventory is shown, so the check waits one tick to
        // see what the player has open.
        Bukkit.getScheduler().runTask(manager.getPlugin(), () -> {
            Player online = Bukkit.getPlayer(id);
            if (online == null || !online.isOnline()) {
                // An offline player only needs the state discarded; there is no window to reopen.
                clearMoneyState(p);
                return;
            }

            InventoryView view = online.getOpenInventory();
            if (!(view.getTopInventory().getHolder() instanceof TradeSession.TradeHolder)) {
                // trade inventory was not reopened; reopen it if the trade is still running
                TradeSession s = pendingMoneySession.get(id);
                clearMoneyState(p);
                if (s != null && !s.isCompleted()) {
                    online.openInventory(s.getInventory(online));
                }
            } else {
                // the trade inventory is already open again
                clearMoneyState(p);
            }
        });
    }

    /**
     * Global safety net: inventories opened by this class hold a MenuHolder.
     * Block items from being moved in/out of these GUIs.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClickGlobal(InventoryClickEvent e) {
        // LOWEST priority runs before the title-based handlers. getInventory is the top inventory,
        // so clicks in the player's own inventory while one of these menus is open are cancelled
        // too.
        if (isMenu(e.getInventory())) {
            e.setCancelled(true);
        }
    }

    /**
     * Global safety net: prevent drag operations in our own GUIs.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDragGlobal(InventoryDragEvent e) {
        // Drags over a MenuHolder menu are always cancelled, including drags that touch only the
        // player's own inventory.
        if (isMenu(e.getInventory())) {
            e.setCancelled(true);
        }
    }
}
