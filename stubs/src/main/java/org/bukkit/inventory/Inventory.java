// Stand-in of the Paper API, as the README says.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    /**
     * Bukkit's Inventory has no title; the view carries it.
     */
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    /** The title that a view of this inventory shows. */
    public String getTitle() { return title; }
    /** The stack in the slot itself, or null for an empty slot. */
    public ItemStack getItem(int slot) { return items[slot]; }

    /** Stores a copy; null or AIR empties the slot. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** Tops up like stacks to 64, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                    ItemStack here = items[slot];
                    if (pass == 0 ? !rest.isSimilar(here) : here != null) continue;
                    if (here == null) {
                        here = rest.clone();
                        here.setAmount(0);
                        items[slot] = here;
                    }
                    // Every type stacks to 64 here; Bukkit uses the item's own maximum, such as 16
                    // or 1.
                    int moved = Math.min(rest.getAmount(), ItemStack.MAX_STACK - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }
}
