// Stand-in of the Paper API, as the README says.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Has no getClick, getCursor or setCurrentItem, unlike Bukkit's class.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shift;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shift, InventoryAction action) {
        super(view);
        this.rawSlot = rawSlot;
        this.shift = shift;
        this.action = action;
    }

    public int getRawSlot() { return rawSlot; }
    public boolean isShiftClick() { return shift; }
    public InventoryAction getAction() { return action; }
    public ItemStack getCurrentItem() { return getView().inventoryAt(rawSlot).getItem(getView().slotOf(rawSlot)); }
}
