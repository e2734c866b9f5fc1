// Stand-in for Bukkit's Sign state: lines are set on the state, update() writes them to the block.
package org.bukkit.block;

public class Sign extends BlockState {

	private final Block block;
	private final String[] lines;

	Sign(Block block, String[] lines) {
		this.block = block;
		this.lines = lines;
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public boolean update() {
		if (!(block.getState() instanceof Sign)) {
			return false;
		}
		block.setSign(lines);
		System.out.println("[sign " + block + "] " + String.join(" | ", lines));
		return true;
	}
}
