/*
 * Forwards "/mpl <sub> ...", running the plugin command named "mpl" plus the first argument with
 * the remaining arguments, so "/mpl add x" runs "mpladd" with ["x"]. Tab completion either offers
 * the known suffixes or hands off to the target command's own completer.
 */
package net.galdenex.mpl.command;

import java.util.List;
import java.util.stream.Stream;

import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;

import org.bukkit.command.PluginCommand;

public class CommandMpl extends CommandExecutorBaseClass {
	public final static String baseName = "mpl";
	
	@Override
	public boolean canExecute() {
		if (args.length == 0)
			return false;
		PluginCommand command = plugin.getServer().getPluginCommand(baseName + args[0]);
		if (command == null)
			return false;
		return (plugin.getCommand(command.getName()) != null) && cmd.getName().equalsIgnoreCase(baseName);
	}
	
	@Override
	public void execute() {
		PluginCommand command = plugin.getServer().getPluginCommand(baseName + args[0]);
		// canExecute refused an empty args array, so there is at least one element here; for
		// example ["add","x","y"] becomes ["x","y"].
		String[] newArgs = new String[args.length - 1];
		System.arraycopy(args, 1, newArgs, 0, args.length - 1);
		command.execute(sender, commandLabel + " " + args[0], newArgs);
	}
	
	@Override
	public boolean runAsynchronous() {
		return false;
	}
	
	@Override
	public List<String> tabComplete() {
		// With one argument the subcommand is still being typed, so the suffixes are filtered by
		// that partial text.
		if (args.length == 1) {
			return MplManagerHelper.filterStream(getCommandEndings(), args[0]);
		} else {
			PluginCommand command = plugin.getServer().getPluginCommand(baseName + args[0]);
			if (command == null)
				return super.tabComplete();
			String[] newArgs = new String[args.length - 1];
			System.arraycopy(args, 1, newArgs, 0, args.length - 1);
			return command.getTabCompleter().onTabComplete(sender, command, commandLabel + " " + args[0], newArgs);
		}
	}
	
	private Stream<String> getCommandEndings() {
		// Strips the "mpl" prefix, e.g. "mpladd" becomes "add". The bare "mpl" is excluded.
		return plugin.getCommands().filter(c -> c.length() > baseName.length()).map(c -> c.substring(baseName.length()));
	}
}
