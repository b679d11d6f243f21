// Stand-in of the Paper API, as the README says.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}
