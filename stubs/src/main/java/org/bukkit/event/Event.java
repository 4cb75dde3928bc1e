// Stand-in for the Bukkit API: an event about what a player does, which a handler may cancel.
package org.bukkit.event;

import org.bukkit.entity.Player;

/**
 * Every event here can be cancelled; in Bukkit only Cancellable ones can.
 */
public class Event {

    private final Player player;
    private boolean cancelled;

    public Event(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
