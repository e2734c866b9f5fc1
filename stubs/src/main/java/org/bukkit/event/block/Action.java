// Stand-in for Bukkit's Action: the clicks the server fires.
package org.bukkit.event.block;

public enum Action {
	/**
	 * Bukkit also has LEFT_CLICK_AIR, RIGHT_CLICK_AIR and PHYSICAL.
	 */
	RIGHT_CLICK_BLOCK, LEFT_CLICK_BLOCK
}
