// Stand-in for the Bukkit API: a player teleports.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerTeleportEvent extends Event {

    public PlayerTeleportEvent(Player player) {
        super(player);
    }
}
