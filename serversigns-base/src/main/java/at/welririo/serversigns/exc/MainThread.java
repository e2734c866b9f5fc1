package at.welririo.serversigns.exc;

import at.welririo.serversigns.Main;

import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;

public class MainThread {

	//the sign at a location, null if the block is no sign: worlds and blocks may only be read on the server's main thread, an async task waits for it there
	public static Block signAt(Main pl, final String world, final int x, final int y, final int z) throws Exception {
		Callable<Block> read = new Callable<Block>() {
			public Block call() {
				Block block = Bukkit.getWorld(world).getBlockAt(x, y, z);
				return block.getState() instanceof Sign ? block : null;
			}
		};
		// A main-thread caller reads directly, because waiting there for a sync task would never
		// end.
		if (Bukkit.isPrimaryThread()) {
			return read.call();
		}
		// The caller waits for the next tick, and an unknown world comes back from get() as an
		// exception.
		return Bukkit.getScheduler().callSyncMethod(pl, read).get();
	}

}
