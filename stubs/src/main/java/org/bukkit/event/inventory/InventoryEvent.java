// Stand-in of the Paper API, as the README says.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Extends no Event class, unlike Bukkit's.
 */
public class InventoryEvent {
    private final InventoryView view;

    public InventoryEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    /** The view's top inventory. */
    public Inventory getInventory() { return view.getTopInventory(); }
}
