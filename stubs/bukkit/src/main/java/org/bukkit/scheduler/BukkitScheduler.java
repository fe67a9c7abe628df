// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server thread, a tick being 50 ms. */
public class BukkitScheduler {
	private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor();
	private int lastId;

	/**
	 * The plugin is ignored, where Bukkit refuses tasks from a disabled plugin.
	 */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		serverThread.schedule(() -> {
			try {
				task.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
		return ++lastId;
	}
}
