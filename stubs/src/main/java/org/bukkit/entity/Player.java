// Stand-in of the Paper API, as the README says: a player with an inventory, a cursor, an open view
// and a location, whose clicks, drags, closes and moves fire Paper's events.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender implements OfflinePlayer, InventoryHolder {
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Location location;
    private InventoryView view;
    /** The stack held on the cursor, or null. */
    public ItemStack cursor;

    public Player(String name, Location location) {
        super(name, false);
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return Bukkit.getPlayer(id) == this; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public PlayerProfile getPlayerProfile() { return new PlayerProfile(id, getName()); }

    /** With no menu open, the view's top is the player's own inventory. */
    public InventoryView getOpenInventory() { return view != null ? view : new InventoryView(this, inventory); }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top);
        return view;
    }

    /** Puts the cursor back into the inventory, dropping what does not fit, and fires the close event. */
    public void closeInventory() {
        if (view == null) return;
        InventoryView closed = view;
        // Cleared before the close event fires, so handlers see no open menu; on Paper the closing
        // view is still open during the event.
        view = null;
        if (cursor != null) {
            for (ItemStack left : inventory.addItem(cursor).values()) getWorld().dropItemNaturally(location, left);
            cursor = null;
        }
        fire(new InventoryCloseEvent(closed));
    }

    private static void fire(Object event) { Bukkit.getServer().getPluginManager().callEvent(event); }

    private InventoryView openView() {
        if (view == null) throw new IllegalStateException(getName() + " has no menu open");
        return view;
    }

    /**
     * Clicks a raw slot of the open view (its top inventory's slots, then the player's 36). Unless a
     * handler cancels it, a plain click swaps the cursor and the slot, or adds the cursor to a like
     * stack, and a shift-click moves the stack into the other inventory.
     */
    public void click(int raw, boolean shift) {
        InventoryView v = openView();
        Inventory inv = v.inventoryAt(raw);
        int slot = v.slotOf(raw);
        // Always UNKNOWN; Paper reports PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR or
        // MOVE_TO_OTHER_INVENTORY for such clicks.
        InventoryClickEvent event = new InventoryClickEvent(v, raw, shift, InventoryAction.UNKNOWN);
        fire(event);
        if (event.isCancelled()) return;
        ItemStack item = inv.getItem(slot);
        if (shift) {
            if (item == null) return;
            Inventory other = inv == v.getTopInventory() ? v.getBottomInventory() : v.getTopInventory();
            inv.setItem(slot, other.addItem(item).get(0));
        } else if (cursor != null && cursor.isSimilar(item)) {
            int moved = Math.min(cursor.getAmount(), ItemStack.MAX_STACK - item.getAmount());
            item.setAmount(item.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            if (cursor.getAmount() == 0) cursor = null;
        } else {
            inv.setItem(slot, cursor);
            cursor = item;
        }
    }

    /**
     * Double-clicks a raw slot with a stack on the cursor. Unless a handler cancels it, like stacks
     * from the whole view, the menu's first, are gathered onto the cursor up to a full stack.
     */
    public void collect(int raw) {
        InventoryView v = openView();
        if (cursor == null) return;
        InventoryClickEvent event = new InventoryClickEvent(v, raw, false, InventoryAction.COLLECT_TO_CURSOR);
        fire(event);
        if (event.isCancelled()) return;
        for (Inventory inv : new Inventory[] {v.getTopInventory(), v.getBottomInventory()}) {
            for (int i = 0; i < inv.getSize() && cursor.getAmount() < ItemStack.MAX_STACK; i++) {
                ItemStack item = inv.getItem(i);
                if (!cursor.isSimilar(item)) continue;
                int moved = Math.min(item.getAmount(), ItemStack.MAX_STACK - cursor.getAmount());
                cursor.setAmount(cursor.getAmount() + moved);
                item.setAmount(item.getAmount() - moved);
                if (item.getAmount() == 0) inv.setItem(i, null);
            }
        }
    }

    /** Drags the cursor over raw slots; unless a handler cancels it, the cursor is spread evenly over the empty ones. */
    public void drag(int... raws) {
        InventoryView v = openView();
        if (cursor == null) return;
        Set<Integer> slots = new LinkedHashSet<>();
        for (int raw : raws) slots.add(v.slotOf(raw));
        InventoryDragEvent event = new InventoryDragEvent(v, slots);
        fire(event);
        if (event.isCancelled()) return;
        int each = cursor.getAmount() / raws.length;
        for (int raw : raws) {
            Inventory inv = v.inventoryAt(raw);
            // Only empty slots take items; in the game a drag also tops up like stacks.
            if (each == 0 || inv.getItem(v.slotOf(raw)) != null) continue;
            ItemStack placed = cursor.clone();
            placed.setAmount(each);
            inv.setItem(v.slotOf(raw), placed);
            cursor.setAmount(cursor.getAmount() - each);
        }
        if (cursor.getAmount() == 0) cursor = null;
    }

    /** As on Paper, the player already stands at the new location when the event fires. */
    public void move(Location to) {
        Location from = location;
        location = to;
        // The event cannot be cancelled here; on Paper cancelling it sends the player back.
        fire(new PlayerMoveEvent(this, from, to));
    }
}
