// Stand-in for Bukkit's CommandSender: permissions granted by the server, messages printed.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

public class CommandSender {

	private final String name;
	private final Set<String> permissions = new HashSet<String>();

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	// the server's part: the console's perm line
	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}
}
