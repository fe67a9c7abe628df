// Stand-in for MCStats Metrics, which no registry here serves: the metrics server cannot be had, so nothing is sent.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	/** @return false: there is no metrics server to send to */
	public boolean start() {
		plugin.getLogger().info("Metrics: no metrics server can be reached here, nothing is sent");
		return false;
	}
}
