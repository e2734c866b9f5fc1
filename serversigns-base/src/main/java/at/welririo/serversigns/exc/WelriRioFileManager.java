/*
 * Writes a default configuration through the shared Main's cfg object and saves it to Main's fcfg
 * file, but only when that file does not yet exist.
 */
package at.welririo.serversigns.exc;

import at.welririo.serversigns.Main;

import java.io.IOException;

public class WelriRioFileManager {
	private final Main pl;

	public WelriRioFileManager(Main main) {
		pl = main;
	}
	
	
	public void fcheck(){

		// Defaults are written only when the file is missing, so an existing file, even one
		// lacking keys, is left unchanged.
		if (!pl.fcfg.exists()){


			createCFG();
			
		}

	}

	/**
	 * Does not check whether the file exists, so a direct call resets these keys to the defaults
	 * and saves them.
	 */
	public void createCFG(){
		
		
		pl.cfg.set("check-time", 30);
		pl.cfg.set("enable-update-check", true);
		pl.cfg.set("monitor-tps", true);
		pl.cfg.set("update-sign-on-player-interact", true);
		pl.cfg.set("update-sign-on-player-interact-delay", 40);
		
		pl.cfg.set("server-offline-message", "&2This Server is &4Offline! &6(%displayname%)");
		pl.cfg.set("server-try-join-message", "&2Trying to connect to: %displayname% - %online%/%max%");
		pl.cfg.set("server-join-message", "&2Joining to: %displayname%");
		
		
		// Each dotted servers entry gets its own ip, port and displayname; the two samples differ
		// only in port and name.
		pl.cfg.set("servers.lobby.ip","127.0.0.1");
		pl.cfg.set("servers.lobby.port", 25565);
		pl.cfg.set("servers.lobby.displayname", "LOBBY");
		
		pl.cfg.set("servers.lobby2.ip","127.0.0.1");
		pl.cfg.set("servers.lobby2.port", 25566);
		pl.cfg.set("servers.lobby2.displayname", "LOBBY2");
		
		pl.cfg.set("layouts.layout1.line-1", "[%displayname%&r]");
		pl.cfg.set("layouts.layout1.line-2", "%online%/%max%");
		pl.cfg.set("layouts.layout1.line-3", "&4Sometext"); 
		pl.cfg.set("layouts.layout1.line-4", "[%status%&r]");
		
		pl.cfg.set("layouts.layout1.status-on", "&2ONLINE&r");
		pl.cfg.set("layouts.layout1.status-off", "&4OFFLINE&r");
		
		pl.cfg.set("layouts.layout1.bungee-join", false);
		

		// A failed save is only printed, so the method still returns normally and the defaults
		// stay in memory but not on disk.
		try {
			pl.cfg.save(pl.fcfg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	

}
