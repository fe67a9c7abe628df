package net.galdenex.mpl.base;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.galdenex.mpl.MplManager;

import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

/**
 * getCommandInstance creates a fresh instance per use, so these fields hold one invocation's
 * context. They stay unset until setCommandContext runs.
 */
public abstract class CommandExecutorBaseClass {
	protected CommandSender sender;
	protected Command cmd;
	protected String commandLabel;
	protected String[] args;
	protected boolean isPlayer;
	protected boolean isConsole;
	protected boolean isCommandBlock;
	protected Player player;
	protected UUID playerUUID;
	protected ConsoleCommandSender console;
	protected BlockCommandSender commandBlock;
	protected MplManager plugin = null;
	
	public final String getFullCommand() {
		// Example: label "mplcompile" with args ["foo", "force"] gives "mplcompile foo force".
		// Empty args leave a trailing space.
		return commandLabel + " " + String.join(" ", args);
	}
	
	/**
	 * Define if the command should be executed async or sync
	 *
	 * @return boolean to determine if the command should be executed async or sync
	 */
	public boolean runAsynchronous() {
		// Defaults to asynchronous; subclasses return false to run on the calling thread.
		return true;
	}
	
	/**
	 * Method that is called before execute() to determine if it can be executed
	 *
	 * @return true if the command executor can and should execute the plugin.command, false if it shouldn't
	 */
	public abstract boolean canExecute();
	
	/**
	 * Method that executes the command using the context set by setCommandContext()
	 */
	public abstract void execute();
	
	/**
	 * Method that is called to determine the possible arguments for this command
	 *
	 * @return a List of strings for automatic completion
	 */
	public List<String> tabComplete() {
		return new LinkedList<>(); // return an empty list
	}
	
	/**
	 * Sets the context (plugin, sender, command, label and arguments) of the command that is being executed
	 */
	public final void setCommandContext(MplManager plugin, CommandSender sender, Command cmd, String commandLabel, String[] args) {
		this.plugin = plugin;
		
		// command info
		this.sender = sender;
		this.cmd = cmd;
		this.commandLabel = commandLabel;
		this.args = args;
		// Exactly one of the three flags can be true. Any other sender type is rejected below.
		isPlayer = (sender instanceof Player);
		isConsole = (sender instanceof ConsoleCommandSender);
		isCommandBlock = (sender instanceof BlockCommandSender);
		// The fields that do not match the sender type are nulled, so only the matching typed
		// reference is usable.
		if (isPlayer) {
			console = null;
			player = (Player) sender;
			playerUUID = player.getUniqueId();
			commandBlock = null;
		} else if (isConsole) {
			console = (ConsoleCommandSender) sender;
			player = null;
			playerUUID = null;
			commandBlock = null;
		} else if (isCommandBlock) {
			console = null;
			player = null;
			playerUUID = null;
			commandBlock = (BlockCommandSender) sender;
		} else {
			throw new IllegalArgumentException("CommandSender is neither a player, a command block nor the console!");
		}
	}
}
