// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The server's one world: blocks by "x y z" (AIR until set) and game rules by name (none set at start). */
public class World {
	public final Map<String, Material> blocks = new ConcurrentHashMap<>();
	final Map<String, String> gameRules = new ConcurrentHashMap<>();

	/**
	 * Every rule gives null until set here, where Bukkit gives the default value of any known
	 * rule.
	 */
	public String getGameRuleValue(String rule) {
		return gameRules.get(rule);
	}
}
