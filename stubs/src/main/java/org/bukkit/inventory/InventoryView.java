// Stand-in of the Paper API, as the README says.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** An open menu: its top inventory over the player's own. Raw slots count the top's slots first, then the player's 36. */
public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public String getTitle() { return top.getTitle(); }
    public Inventory inventoryAt(int raw) { return raw < top.getSize() ? top : getBottomInventory(); }
    /**
     * Paper maps bottom raw slots to slots 9-35, then hotbar 0-8.
     */
    public int slotOf(int raw) { return raw < top.getSize() ? raw : raw - top.getSize(); }
}
