// Stand-in of the Paper API, as the README says.
package org.bukkit.event.inventory;

import java.util.Set;
import org.bukkit.inventory.InventoryView;

/**
 * Lacks getRawSlots and getNewItems that Bukkit's event has.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> slots;

    public InventoryDragEvent(InventoryView view, Set<Integer> slots) {
        super(view);
        this.slots = slots;
    }

    /** The dragged-over slots, each numbered within its own inventory. */
    public Set<Integer> getInventorySlots() { return slots; }
}
