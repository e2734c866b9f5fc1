// Stand-in for Bukkit's static entry point: hands on to the stand-in server that is running.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public class Bukkit {

	/**
	 * Each new Server replaces this here, while Bukkit lets the server be set only once.
	 */
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static boolean isPrimaryThread() {
		return server.isPrimaryThread();
	}
}
