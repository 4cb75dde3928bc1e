// Stand-in for the Bukkit API: the item types that the plug-in and its config.yml name.
package org.bukkit;

public enum Material {
    AIR, STONE, LIME_DYE, PACKED_ICE, BOOK
}
