// Stand-in for the Bukkit API: a player attacks another entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {

    public EntityDamageByEntityEvent(Player damager) {
        super(damager);
    }

    public Entity getDamager() {
        return getPlayer();
    }
}
