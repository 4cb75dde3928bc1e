// Stand-in for the Bukkit API: a player right-clicks with the main hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {

    public PlayerInteractEvent(Player player) {
        super(player);
    }
}
