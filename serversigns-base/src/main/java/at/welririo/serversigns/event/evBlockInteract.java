/*
 * Turns a click on a registered sign into a server switch: it finds the sign's entry in
 * sign-location.yml and, when that entry's layout has bungee-join enabled, queries the target
 * server, tells the player the result and, if the server is reachable, sends a BungeeCord Connect
 * message. Any click on a registered sign then schedules an asynchronous run of the sign updater
 * after a configured delay.
 */
package at.welririo.serversigns.event;

import at.welririo.serversigns.Main;
import at.welririo.serversigns.exc.ColorConvert;
import at.welririo.serversigns.exc.SignUpdater;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

import query.MCQuery;
import query.QueryResponse;

public class evBlockInteract implements Listener {

	private final Main pl;

	public evBlockInteract(Main main) {
		pl = main;
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void blockInteract(PlayerInteractEvent e) {
		// Only block clicks count; left clicks by players with remove rights return early, so they
		// can break signs without being sent to another server.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK | e.getAction() == Action.LEFT_CLICK_BLOCK) {
			if(e.getAction() == Action.LEFT_CLICK_BLOCK) {
				//players allowed to remove signs may break them without joining
				if(e.getPlayer().hasPermission("serversigns.*") | e.getPlayer().hasPermission("serversigns.remove")) {
					return;
				}
			}
			if(e.getClickedBlock().getState() instanceof Sign) {
				List<String> list = pl.loc.getStringList("signs");
	        	Block block = e.getClickedBlock();
	        	String coords = ""+block.getWorld().getName()+":"+block.getX()+":"+block.getY()+":"+block.getZ()+";";
	        	boolean signReg = false; String info = null;
	        	for(String comp : list) {
	        		if(comp.startsWith(coords)) {
	        			signReg = true;
	        			info = comp;
	        		}
	        	}
	        	if(signReg) {
	        		//join-server
	        		String[] parts = info.split(";");
	        		if(pl.cfg.getBoolean("layouts."+parts[2]+".bungee-join")) {
	        			String ip = pl.cfg.getString("servers."+parts[1]+".ip");
	        			int port = pl.cfg.getInt("servers."+parts[1]+".port");
	        			
	        			String displayname = ColorConvert.convertString(pl.cfg.getString("servers."+parts[1]+".displayname"));
	        			String statoff = ColorConvert.convertString(pl.cfg.getString("layouts."+parts[2]+".status-off"));
	        			String staton =  ColorConvert.convertString(pl.cfg.getString("layouts."+parts[2]+".status-on"));
	        			
	        			int maxp = 0, onp = 0; MCQuery qu = null; boolean ifstat;
	        			String status;
	        			//check if the server is on!
	        			try {
	        				// A successful basic status query marks the server online and fills
	        				// the player counts; any exception, such as an unreachable host,
	        				// leaves both counts at 0 and selects the status-off text.
	        				qu = new MCQuery(ip, port);
	        				QueryResponse q = qu.basicStat();
	        				maxp = q.getMaxPlayers();
	        				onp = q.getOnlinePlayers();
	        				status = staton;
	        				ifstat = true;
	        			} catch (Exception ex) {
	        				status = statoff;
	        				ifstat = false;
	        			}
						qu.finalize();
						
	        			//connect player->server
	        			if(ifstat) {
	        				try {
	        					//try join message
	        					e.getPlayer().sendMessage(ColorConvert.convertString(ColorConvert.removeVars(pl.cfg.getString("server-try-join-message"), displayname, onp, maxp, status)));
	        					//bungeecord code
	        					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	                            // The payload follows the BungeeCord plugin message format: the
	                            // subchannel name Connect, then the target server name, both
	                            // written with writeUTF; the config key in parts[1] therefore has
	                            // to match the proxy's server name.
	                            DataOutputStream out = new DataOutputStream(bytes);
	                            try {
	                                    out.writeUTF("Connect");
	                                    out.writeUTF(parts[1]);
	                            } catch (IOException eq) {
	                            	//wont ever happen i guess
	                            }
	                            // Sending relies on Main having registered the outgoing BungeeCord
	                            // channel during enable.
	                            e.getPlayer().sendPluginMessage(pl, "BungeeCord", bytes.toByteArray());
	                            
                               //sendmessage 
	                           e.getPlayer().sendMessage(ColorConvert.convertString(ColorConvert.removeVars(pl.cfg.getString("server-join-message"), displayname, onp, maxp, status)));
	        				} catch(Exception ex) {
	        					ex.printStackTrace();
	        				}
	        			} else {
	        				// The offline message gets the same placeholders, with both counts at
	        				// 0 and the status-off text.
	        				e.getPlayer().sendMessage(ColorConvert.convertString(ColorConvert.removeVars(pl.cfg.getString("server-offline-message"), displayname, onp, maxp, status)));
	        			}
	        		}
	        		
	        		
	        		//real sign update
	        		int time = 40;
	        		try { 
	        			// The value is a scheduler delay in server ticks, so the fallback of 40 is
	        			// two seconds at the normal 20 ticks per second.
	        			time = pl.cfg.getInt("update-sign-on-player-interact-delay");
	        		} catch(Exception ex) {
	        			time = 40;
	        			System.out.println("[ServerSigns][Error 004] Outdated config! Missing entry: update-sign-on-player-interact-delay");
	        		}
	        		// The update runs off the main thread and is scheduled for every registered
	        		// sign that is clicked, whether or not its layout sets bungee-join.
	        		Bukkit.getScheduler().scheduleAsyncDelayedTask(pl, new Runnable() {
	    				@Override
	    				public void run() {
	    					SignUpdater su = new SignUpdater(pl);
	    					su.updateProcess();
	    				}
	    			}, time);
	        	}
			}
		}
	}

}
