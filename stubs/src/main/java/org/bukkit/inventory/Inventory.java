// Stand-in for the Bukkit API: 36 item slots, an empty one null.
package org.bukkit.inventory;

import java.util.StringJoiner;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private ItemStack[] items = new ItemStack[36];

    public Inventory(InventoryHolder holder, InventoryType type, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void clear() {
        items = new ItemStack[items.length];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public int firstEmpty() {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    /**
     * Takes the given array's length as the new size, unlike Bukkit, which keeps its size and
     * throws when the array is longer.
     */
    public void setContents(ItemStack[] contents) {
        items = contents.clone();
    }

    /** The slots that are not empty: SLOT=MATERIAL "DISPLAY NAME", ... */
    @Override
    public String toString() {
        StringJoiner slots = new StringJoiner(", ");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                slots.add(slot + "=" + items[slot]);
            }
        }
        return slots.toString();
    }
}
