/*
 * Listens for player joins and, on each one, runs the update process of a new SignUpdater built on
 * the plugin instance handed in at construction.
 */
package at.welririo.serversigns.event;

import at.welririo.serversigns.Main;
import at.welririo.serversigns.exc.SignUpdater;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class evPlayerJoin implements Listener {

	private final Main pl;

	public evPlayerJoin(Main main) {
		pl = main;
	}

	@EventHandler
	public void playerJoin(PlayerJoinEvent e) {
		//update signs for the arriving player
		SignUpdater su = new SignUpdater(pl);
		su.updateProcess();
	}

}
