// Stand-in of the Paper API, as the README says.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shift) {
        super(view);
        this.rawSlot = rawSlot;
        this.shift = shift;
    }

    public int getRawSlot() { return rawSlot; }
    public boolean isShiftClick() { return shift; }
    public ItemStack getCurrentItem() { return getView().inventoryAt(rawSlot).getItem(getView().slotOf(rawSlot)); }
}
