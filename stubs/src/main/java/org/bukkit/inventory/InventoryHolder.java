// Stand-in of the Paper API, as the README says.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
