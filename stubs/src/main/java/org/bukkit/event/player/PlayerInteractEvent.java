// Stand-in for the Bukkit API: a player right-clicks, once for each hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends Event {

    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, EquipmentSlot hand) {
        super(player);
        this.hand = hand;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
