package at.welririo.serversigns.exc;

import at.welririo.serversigns.Main;

import java.util.concurrent.Callable;

import org.bukkit.Bukkit;

public class MainThread {

	//worlds and blocks may only be read on the server's main thread: an async task waits for it there
	public static <T> T call(Main pl, Callable<T> task) throws Exception {
		if (Bukkit.isPrimaryThread()) {
			return task.call();
		}
		return Bukkit.getScheduler().callSyncMethod(pl, task).get();
	}

}
