/*
 * Bootstraps the sign plugin: on enable it loads the two YAML files, registers the listeners and
 * the reload command, then starts a TPS monitor, a repeating sign refresh task and an update
 * check. The public config fields and the pluginState flag are the shared state the other classes
 * read. pluginState gates their scheduled work, so it is set before anything starts and cleared
 * first on disable.
 */
package at.welririo.serversigns;

import at.welririo.serversigns.cmd.cmdReload;
import at.welririo.serversigns.event.evBlockBreak;
import at.welririo.serversigns.event.evBlockInteract;
import at.welririo.serversigns.event.evPlayerJoin;
import at.welririo.serversigns.event.evSignCreate;
import at.welririo.serversigns.exc.WelriRioFileManager;
import at.welririo.serversigns.exc.PerformanceChecker;
import at.welririo.serversigns.exc.SignUpdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	public File fcfg = new File("plugins/ServerSigns",
			"config.yml");
	public YamlConfiguration cfg = YamlConfiguration.loadConfiguration(fcfg);
	public File floc = new File("plugins/ServerSigns", "sign-location.yml");
	public YamlConfiguration loc = YamlConfiguration.loadConfiguration(floc);

	public boolean updateCheck = true;
	/**
	 * Read by the scheduled tasks before doing any work; false until onEnable runs and again after
	 * onDisable.
	 */
	public boolean pluginState = false;
	public ArrayList<String> errorReport = new ArrayList<String>();

	@Override
	public void onEnable() {

		// Set first because SignUpdater.start schedules nothing while this is still false.
		pluginState = true;

		new PerformanceChecker().start(this);

		// Must run before the sign task starts, since that task's period comes from check-time in
		// the freshly loaded cfg.
		fileInit();
		eventsReg();
		cmdReg();

		new SignUpdater(this).start(cfg.getInt("check-time"));

		this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

		checkUpdate();

	}

	@Override
	public void onDisable() {
		// Cleared before cancelling, so a refresh already running or a queued sign write returns
		// without touching blocks.
		pluginState = false;
		new SignUpdater(this).stop();
		new PerformanceChecker().stop();
	}

	public void eventsReg() {
		this.getServer().getPluginManager().registerEvents(new evSignCreate(this), this);
		this.getServer().getPluginManager().registerEvents(new evBlockInteract(this), this);
		this.getServer().getPluginManager().registerEvents(new evBlockBreak(this), this);
		this.getServer().getPluginManager().registerEvents(new evPlayerJoin(this), this);
	}
	
	public void cmdReg(){
		getCommand("serversigns").setExecutor(new cmdReload(this));
	}
	
	/**
	 * Recreates both File handles and reparses the YAML, replacing the objects that other classes
	 * read through these fields, then hands over to the file manager.
	 */
	public void fileInit() {
		fcfg = new File("plugins/ServerSigns/",
				"config.yml");
		cfg = YamlConfiguration.loadConfiguration(fcfg);
		floc = new File("plugins/ServerSigns/", "sign-location.yml");
		loc = YamlConfiguration.loadConfiguration(floc);
		new WelriRioFileManager(this).fcheck();
	}

	public static String prefix = "[ServerSigns] ";
	public static int resource = 49115;// Must be changed to the current
										// resource ID(in case it changed)!

	public void checkUpdate() {
		updateCheck = cfg.getBoolean("enable-update-check");
		if (updateCheck) {
			System.out.println(prefix + "Checking for updates...");
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(
						"https://www.spigotmc.org/api/general.php").openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.getOutputStream()
						.write(("key=YOUR_API_KEY&resource="
								+ resource).getBytes("UTF-8"));
				// Only the first response line is taken as the version. Any case-insensitive
				// mismatch with the plugin.yml version counts as an update, and a failed request
				// or a missing line ends in the catch below. This runs on the enabling thread, so
				// a slow reply delays startup.
				String version = new BufferedReader(new InputStreamReader(
						con.getInputStream())).readLine();

				if (!version.equalsIgnoreCase(getDescription().getVersion())) {
					System.err.println(prefix
							+ "A new update is aviable: version " + version);
				} else {
					System.out.println(prefix
							+ "You're running the newest plugin version!");
				}
			} catch (Exception ex) {
				System.err.println(prefix
						+ "Failed to check for updates on spigotmc.org");
				ex.printStackTrace();
			}
		}
	}

}
