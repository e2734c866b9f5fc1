// Stand-in for the Bukkit server (the host): the API members the plugin calls, and a small server program.
// It loads each plugins/*.jar by its plugin.yml (with none, the plugin.yml on the class path), has one world
// "world", ticks 20 times a second, and takes console lines that act for players (see README.md).
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final Messenger messenger = new Messenger();
	private final World world = new World("world");
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final CommandSender console = new CommandSender("console") {
		public boolean hasPermission(String permission) {
			return true;
		}
	};
	private final Thread mainThread = Thread.currentThread();
	private boolean running = true;

	/**
	 * Each new Server replaces the last one here; Bukkit's own setServer throws when a server is
	 * already set.
	 */
	public Server() {
		Bukkit.server = this;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public boolean isPrimaryThread() {
		return Thread.currentThread() == mainThread;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	// creates and enables the main class of each plugin's plugin.yml
	public void load() throws Exception {
		List<ClassLoader> loaders = new ArrayList<ClassLoader>();
		File[] files = new File("plugins").listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().endsWith(".jar")) {
				loaders.add(new URLClassLoader(new URL[] { file.toURI().toURL() }, Server.class.getClassLoader()));
			}
		}
		if (loaders.isEmpty()) {
			loaders.add(Server.class.getClassLoader());
		}
		for (ClassLoader loader : loaders) {
			PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
			JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
					.getDeclaredConstructor().newInstance();
			plugin.initialize(description);
			plugins.add(plugin);
			System.out.println("[Server] Enabling " + description.getName() + " v" + description.getVersion());
			plugin.onEnable();
		}
	}

	// one console line: perm, sign, click, leftclick, break, join, cmd or stop
	public void console(String line) {
		String[] words = line.trim().split(" ", 6);
		switch (words[0]) {
		case "perm":
			player(words[1]).addPermission(words[2]);
			break;
		case "sign":
			String[] lines = Arrays.copyOf(((words.length > 5 ? words[5] : "") + "|||").split("\\|", -1), 4);
			block(words).setSign(lines.clone());
			pluginManager.callEvent(new SignChangeEvent(block(words), player(words[1]), lines));
			break;
		case "click":
		case "leftclick":
			pluginManager.callEvent(new PlayerInteractEvent(player(words[1]),
					words[0].equals("click") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, block(words)));
			break;
		case "break":
			BlockBreakEvent event = new BlockBreakEvent(block(words), player(words[1]));
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				event.getBlock().setSign(null);
			}
			System.out.println("[Server] " + words[1] + (event.isCancelled() ? " may not break " : " broke ")
					+ event.getBlock());
			break;
		case "join":
			player(words[1]);
			// The event carries no player, unlike Bukkit's PlayerJoinEvent, whose getPlayer gives
			// the joining player.
			pluginManager.callEvent(new PlayerJoinEvent());
			break;
		case "cmd":
			command(words[1].equals("console") ? console : player(words[1]), words[2],
					Arrays.copyOfRange(words, 3, words.length));
			break;
		case "stop":
			// Only onDisable is called, so the plugin's tasks keep running and its listeners stay;
			// Bukkit cancels a disabled plugin's tasks and unregisters its listeners.
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			running = false;
			break;
		default:
			System.out.println("[Server] Unknown line: " + line);
		}
	}

	private void command(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(label);
			if (command != null) {
				// The boolean result is ignored; Bukkit sends the command's usage message when
				// onCommand returns false and a usage is set.
				command.getExecutor().onCommand(sender, command, label, args);
				return;
			}
		}
		System.out.println("[Server] Unknown command: " + label);
	}

	private Player player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(name));
		}
		return players.get(name);
	}

	private Block block(String[] words) {
		return world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.load();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				Scanner in = new Scanner(System.in);
				while (in.hasNextLine()) {
					lines.add(in.nextLine());
				}
			}
		});
		reader.setDaemon(true);
		reader.start();
		while (server.running) {
			for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
				try {
					server.console(line);
				} catch (RuntimeException e) {
					System.out.println("[Server] Cannot do: " + line + " (" + e + ")");
				}
			}
			server.scheduler.tick();
			Thread.sleep(50);
		}
	}
}
