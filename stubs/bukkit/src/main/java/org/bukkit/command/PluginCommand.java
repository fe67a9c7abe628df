// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.command;

import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/** A command declared in a plugin.yml, with its usage and permission. */
public class PluginCommand extends Command {
	private final Plugin plugin;
	private final String usage;
	private final String permission;
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, Plugin plugin, String usage, String permission) {
		super(name);
		this.plugin = plugin;
		this.usage = usage;
		this.permission = permission;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public TabCompleter getTabCompleter() {
		return completer;
	}

	/** Checks the permission, runs the executor and prints the usage when it returns false. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (permission != null && !sender.hasPermission(permission)) {
			sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
			return true;
		}
		try {
			// Without setExecutor this throws, where Bukkit uses the owning plugin as executor.
			if (!executor.onCommand(sender, this, label, args) && usage != null)
				for (String line : usage.replace("<command>", label).split("\n"))
					sender.sendMessage(line);
		} catch (RuntimeException e) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			plugin.getLogger().log(Level.SEVERE, "Exception executing command '" + label + "': " + e, e);
		}
		return true;
	}
}
