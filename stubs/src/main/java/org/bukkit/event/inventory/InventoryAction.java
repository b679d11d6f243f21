// Stand-in of the Paper API, as the README says. Only a double-click's action is told apart; the
// stand-in's other clicks are UNKNOWN.
package org.bukkit.event.inventory;

public enum InventoryAction {
    UNKNOWN, COLLECT_TO_CURSOR
}
