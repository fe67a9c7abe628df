// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	/**
	 * This only flips the enabled state, where Bukkit also cancels the plugin's tasks and
	 * unregisters its listeners.
	 */
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
	}
}
