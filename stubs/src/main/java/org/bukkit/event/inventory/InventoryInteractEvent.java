// Stand-in of the Paper API, as the README says.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public class InventoryInteractEvent extends InventoryEvent {
    private boolean cancelled;

    public InventoryInteractEvent(InventoryView view) { super(view); }

    public Player getWhoClicked() { return getView().getPlayer(); }
    public boolean isCancelled() { return cancelled; }
    /**
     * A plain flag; Bukkit's maps it to Result.DENY.
     */
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
