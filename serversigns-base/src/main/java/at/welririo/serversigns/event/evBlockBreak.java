/*
 * Keeps sign-location.yml in step with the world when a registered sign is broken: a permitted
 * player removes its entry and the file is saved at once, while anyone else has the break
 * cancelled.
 */
package at.welririo.serversigns.event;

import at.welririo.serversigns.Main;

import java.io.IOException;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class evBlockBreak implements Listener {

	private final Main pl;

	public evBlockBreak(Main main) {
		pl = main;
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
			if(e.getBlock().getState() instanceof Sign) {
				List<String> list = pl.loc.getStringList("signs");
	        	Block block = e.getBlock();
	        	// The trailing ; limits the prefix match to this exact block: world:1:2:3; does
	        	// not match the entry stored for world:1:2:30.
	        	String coords = ""+block.getWorld().getName()+":"+block.getX()+":"+block.getY()+":"+block.getZ()+";";
	        	boolean signReg = false; String info = null;
	        	// If several entries start with these coordinates, info keeps the last one, and
	        	// list.remove then drops only one matching string.
	        	for(String comp : list) {
	        		if(comp.startsWith(coords)) {
	        			signReg = true;
	        			info = comp;
	        		}
	        	}
	        	if(signReg) {
	        		if(e.getPlayer().hasPermission("serversigns.*") | e.getPlayer().hasPermission("serversigns.remove")) {
	        			list.remove(info);
	        			pl.loc.set("signs", list);
	        			try {
							pl.loc.save(pl.floc);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
	        			e.getPlayer().sendMessage("§6[ServerSigns] §2ServerSign §4REMOVED §2from list!");
	        		} else {
	        			// Cancelling keeps registered signs in place for players without remove
	        			// rights; signs with no entry are never touched.
	        			e.setCancelled(true);
	        		}
	        	}
	        }
	}

}
