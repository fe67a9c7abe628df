// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
	List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
