/*
 * Plugin entry point that, on enable, checks for a newer release, loads config.yml and
 * sign-location.yml from plugins/ServerSigns, registers the four listeners and the serversigns
 * command, starts the periodic sign updater and opens the outgoing BungeeCord channel. The public
 * cfg, loc and floc fields are the shared state that every listener and the reload command read
 * and write through their Main reference, so a reload amounts to fileInit replacing them.
 */
package at.welririo.serversigns;

import at.welririo.serversigns.cmd.cmdReload;
import at.welririo.serversigns.event.evBlockBreak;
import at.welririo.serversigns.event.evBlockInteract;
import at.welririo.serversigns.event.evPlayerJoin;
import at.welririo.serversigns.event.evSignCreate;
import at.welririo.serversigns.exc.WelriRioFileManager;
import at.welririo.serversigns.exc.SignUpdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Loaded when the plugin object is constructed so cfg and loc are never null; fileInit later
	 * replaces both the files and the configurations with new objects.
	 */
	public File fcfg = new File("plugins/ServerSigns", "config.yml");
	public YamlConfiguration cfg = YamlConfiguration.loadConfiguration(fcfg);
	
	public File floc = new File("plugins/ServerSigns", "sign-location.yml");
	public YamlConfiguration loc = YamlConfiguration.loadConfiguration(floc);
	
	@Override
	public void onEnable() {
		// The update check runs first and catches its own exceptions, so a failed check cannot
		// stop the rest of enabling.
		checkUpdate();
		// Files must be loaded before the listeners are registered and before the updater reads
		// check-time below.
		fileInit();
		eventsReg();
		cmdReg();
		
		//update-timer
		SignUpdater su = new SignUpdater(this);
		su.start(cfg.getInt("check-time"));
		
		// bungeecord support
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
	}

	@Override
	public void onDisable() {
		SignUpdater su = new SignUpdater(this);
		su.stop(); //timer-cancel
	}
	
	//this methode initialize all events
	public void eventsReg() {
		getServer().getPluginManager().registerEvents(new evSignCreate(this), this); // serversigns;SERVERNAME;LAYOUT
		getServer().getPluginManager().registerEvents(new evBlockInteract(this), this); //CLICK: JOIN SERVER
		getServer().getPluginManager().registerEvents(new evBlockBreak(this), this); //BREAKING SIGN REMOVE IT FROM LIST!
		getServer().getPluginManager().registerEvents(new evPlayerJoin(this), this);
	}
	
	//this methode initialize all commands
	public void cmdReg() {
		getCommand("serversigns").setExecutor(new cmdReload(this)); // /serversigns => reload all configuration files
	}
	
	//this methode is for initialize files & reload them
	public void fileInit() {
		fcfg = new File("plugins/ServerSigns/", "config.yml");
		cfg = YamlConfiguration.loadConfiguration(fcfg);
	
		floc = new File("plugins/ServerSigns/", "sign-location.yml");
		loc = YamlConfiguration.loadConfiguration(floc);
		
		// fcheck runs only after both YAML objects have been replaced.
		WelriRioFileManager fm = new WelriRioFileManager(this);
		fm.fcheck();
	}
	
	//update-checking 
	public static String prefix = "[ServerSigns] ";
	public static int resource = 49115;
	
	public void checkUpdate() {
		System.out.println(prefix+"Checking for updates...");		
		try {
	        HttpURLConnection con = (HttpURLConnection) new URL("http://www.spigotmc.org/api/general.php").openConnection();
	        con.setDoOutput(true);
	        con.setRequestMethod("POST");
	        // The body is form-encoded, with the resource field set from the static resource
	        // value.
	        con.getOutputStream().write(("key=YOUR_API_KEY&resource=" + resource).getBytes("UTF-8"));
	        // Only the first response line is read as the latest version; an empty response gives
	        // null, and the NullPointerException from the comparison lands in the catch below as a
	        // failed check.
	        String version = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
	        // Any difference from the version in the plugin description, ignoring case, is
	        // reported as an update, including an older remote version.
	        if (!version.equalsIgnoreCase(this.getDescription().getVersion()))
	        {
	          System.err.println(prefix+"A new update is aviable: version " + version);
	        }
	        else {
	          System.out.println(prefix+"You're running the newest plugin version!");
	        }
	      }
	      catch (Exception ex) {
	        System.err.println(prefix+"Failed to check for updates on spigotmc.org");
	      }
    }
}
