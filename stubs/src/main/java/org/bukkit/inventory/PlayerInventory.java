// Stand-in of the Paper API, as the README says.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** A player's 36 slots. */
public class PlayerInventory extends Inventory {
    /**
     * Paper's has 41 slots.
     */
    public PlayerInventory(Player player) { super(player, 36, "Inventory"); }
}
