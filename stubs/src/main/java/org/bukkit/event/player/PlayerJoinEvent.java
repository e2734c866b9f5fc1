// Stand-in for Bukkit's PlayerJoinEvent: a player arrived (the plugin reads nothing from it).
package org.bukkit.event.player;

public class PlayerJoinEvent {
}
