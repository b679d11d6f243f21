// Stand-in of the Paper API, as the README says.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView view) { super(view); }

    /**
     * Paper's returns a HumanEntity.
     */
    public Player getPlayer() { return getView().getPlayer(); }
}
