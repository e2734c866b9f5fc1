// Stand-in for a Bukkit player: plugin messages are printed as BungeeCord would get them.
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends CommandSender {

	public Player(String name) {
		super(name);
	}

	/**
	 * Decodes the payload as writeUTF strings and prints it, where Bukkit sends the bytes to the
	 * player's connection.
	 */
	public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
		if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
			throw new IllegalArgumentException("Plugin channel not registered: " + channel);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
		String text = "";
		try {
			while (in.available() > 0) {
				text += " " + in.readUTF();
			}
		} catch (IOException e) {
			text += " (not UTF strings)";
		}
		System.out.println("[to " + getName() + "] plugin message " + channel + ":" + text);
	}
}
