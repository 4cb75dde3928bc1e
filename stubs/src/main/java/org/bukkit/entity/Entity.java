// Stand-in for the Bukkit API: anything in the world that can attack or be clicked.
package org.bukkit.entity;

public interface Entity {
}
