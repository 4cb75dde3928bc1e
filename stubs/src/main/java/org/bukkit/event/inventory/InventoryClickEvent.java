// Stand-in for the Bukkit API: a player clicks in an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {

    public InventoryClickEvent(Player player) {
        super(player);
    }

    public Entity getWhoClicked() {
        return getPlayer();
    }
}
