// Stand-in for the Bukkit API: a player's inventory, with the hotbar slot held in the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    private int held;

    public PlayerInventory(Player player) {
        super(player, InventoryType.PLAYER, player.getName());
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("hotbar slot " + slot + " is not 0-8");
        }
        held = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
