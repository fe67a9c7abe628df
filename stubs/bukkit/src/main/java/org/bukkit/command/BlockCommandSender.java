// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.command;

import org.bukkit.block.Block;

public interface BlockCommandSender extends CommandSender {
	Block getBlock();
}
