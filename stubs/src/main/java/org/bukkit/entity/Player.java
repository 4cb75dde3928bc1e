// Stand-in for the Bukkit API: an online player, acted as from the stand-in server's console.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player implements Entity, CommandSender, InventoryHolder {

    private final String name;
    private final boolean op;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Set<Player> hidden = new HashSet<>();
    private boolean allowFlight;
    private boolean flying;
    private boolean invulnerable;

    public Player(String name, boolean op, Set<String> permissions) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /**
     * Being op grants every permission here, unlike Bukkit, where ops do not get a permission that
     * is declared with default false.
     */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message.replace("\n", "\n[" + name + "] "));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void hidePlayer(Plugin plugin, Player player) {
        hidden.add(player);
    }

    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player);
    }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
    }

    /**
     * Stores any value, unlike Bukkit, which throws when flying is set true while flight is not
     * allowed.
     */
    public void setFlying(boolean value) {
        flying = value;
    }

    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    public void openInventory(Inventory inventory) {
        System.out.println("[" + name + "] opens \"" + inventory.getTitle() + "\": " + inventory);
    }

    /** This player's state as the console's info line prints it. */
    public String info(Collection<Player> online) {
        List<String> hiddenFrom = new ArrayList<>();
        for (Player other : online) {
            if (other != this && other.hidden.contains(this)) {
                hiddenFrom.add(other.name);
            }
        }
        return name + ": allow-flight=" + allowFlight + " flying=" + flying + " invulnerable=" + invulnerable
                + " hidden-from=" + hiddenFrom + " inventory: " + inventory;
    }
}
