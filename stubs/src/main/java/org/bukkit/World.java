// Stand-in of the Paper API, as the README says.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    /** Every stack dropped in this world, in order. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Records a copy; Paper spawns an item entity.
     */
    public void dropItemNaturally(Location at, ItemStack item) { dropped.add(item.clone()); }
}
