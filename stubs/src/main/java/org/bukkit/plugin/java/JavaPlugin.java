// Stand-in for Bukkit's JavaPlugin: the server creates it from plugin.yml's main, initializes and enables it.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private PluginDescriptionFile description;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

	public final void initialize(PluginDescriptionFile description) {
		this.description = description;
		for (String name : description.getCommands().keySet()) {
			commands.put(name, new PluginCommand());
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginCommand getCommand(String name) {
		// The lookup here uses the exact name, while Bukkit lowercases it and also accepts the
		// plugin-prefixed form.
		return commands.get(name);
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}
}
