/*
 * Registers a new server sign when a permitted player writes [serversigns] on its first line, a
 * configured server name on the second and a configured layout on the third. The sign's location
 * is then appended to sign-location.yml and a sign update is triggered at once. A missing or
 * unknown line stops registration with a hint or error message to the player.
 */
package at.welririo.serversigns.event;

import at.welririo.serversigns.Main;
import at.welririo.serversigns.exc.SignUpdater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class evSignCreate implements Listener {

	private final Main pl;

	public evSignCreate(Main main) {
		pl = main;
	}

	/**
	 * The field is reassigned from loc on each registration, so nothing left in it from an earlier
	 * event is used.
	 */
	List<String> list = new ArrayList<String>();
	
	@EventHandler
	public void signCreate(SignChangeEvent e) {
		//serversigns
		if(e.getPlayer().hasPermission("serversigns.create") | e.getPlayer().hasPermission("serversigns.*") && e.getLine(0).equalsIgnoreCase("[serversigns]")) {
			if(!e.getLine(1).isEmpty()) {
				// A server counts as known only if it has an ip entry, and a layout only if it has
				// a line-1 entry.
				if(pl.cfg.get("servers."+e.getLine(1)+".ip") != null) {
					if(!e.getLine(2).isEmpty()) {
						if(pl.cfg.get("layouts."+e.getLine(2)+".line-1") != null) {
							// The stored form is world:x:y:z;server;layout, for example
							// world:10:64:-5;lobby;default, the string the interact and break
							// listeners match by its coordinate prefix; registering the same sign
							// twice stores a duplicate entry.
							list = pl.loc.getStringList("signs");
							//store location
							list.add(""+e.getBlock().getWorld().getName()+":"+e.getBlock().getX()+":"+e.getBlock().getY()+":"+e.getBlock().getZ()+";"+e.getLine(1)+";"+e.getLine(2)+"");
							pl.loc.set("signs", list);
							try {
								pl.loc.save(pl.floc);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							//immediately update sign
							SignUpdater su = new SignUpdater(pl);
							su.updateProcess();
						} else {
							e.getPlayer().sendMessage("§6[ServerSigns] §43 Line - Layout not found");
						}
					} else {
						e.getPlayer().sendMessage("§6[ServerSigns] §2HINT: §f3 Line - Layout");
					}
				} else {
					e.getPlayer().sendMessage("§6[ServerSigns] §42 Line - Servername not found");
				}
			} else {
				e.getPlayer().sendMessage("§6[ServerSigns] §2HINT: §f2 Line - Servername");
			}
		}
	}
}
