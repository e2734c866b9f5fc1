// Stand-in for a Bukkit block: air, or a sign with four lines.
package org.bukkit.block;

import org.bukkit.World;

public class Block {

	private final World world;
	private final int x, y, z;
	private String[] lines;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public BlockState getState() {
		return lines == null ? new BlockState() : new Sign(this, lines.clone());
	}

	// the server's part: lines make it a sign, null makes it air
	public void setSign(String[] lines) {
		this.lines = lines;
	}

	public String toString() {
		return world.getName() + ":" + x + ":" + y + ":" + z;
	}
}
