// Stand-in for Bukkit's scheduler: task ids from 1; sync and async tasks alike run on the server's tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private static class Task {
		Runnable runnable;
		long next;
		long period;
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int lastId = 0;
	private long currentTick = 0;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period);
	}

	/**
	 * Runs on the tick thread like a sync task; Bukkit runs async tasks on threads of their own,
	 * off the main thread.
	 */
	public int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period);
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		return schedule(task, 0, 0);
	}

	public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return schedule(task, delay, 0);
	}

	public <T> Future<T> callSyncMethod(JavaPlugin plugin, Callable<T> task) {
		FutureTask<T> future = new FutureTask<T>(task);
		schedule(future, 0, 0);
		return future;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	// the server's part: one tick, running each task that is due
	public void tick() {
		currentTick++;
		for (Map.Entry<Integer, Task> entry : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
			Task task = entry.getValue();
			if (tasks.get(entry.getKey()) != task || task.next > currentTick) {
				continue;
			}
			if (task.period > 0) {
				task.next += task.period;
			} else {
				tasks.remove(entry.getKey());
			}
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				System.out.println("[Server] Task #" + entry.getKey() + " failed");
				e.printStackTrace(System.out);
			}
		}
	}

	private int schedule(Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.runnable = runnable;
		task.next = currentTick + delay;
		task.period = period;
		tasks.put(++lastId, task);
		return lastId;
	}
}
