/*
 * Runs only from command blocks and forwards to the mplcompile command with the structure name and
 * "notify" as its two arguments, so all notify behaviour comes from mplcompile. It runs
 * synchronously and completes structure names for its single argument.
 */
package net.galdenex.mpl.command;

import java.util.List;

import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.base.specifier.CommandBlockOnly;
import net.galdenex.mpl.wrapper.Structure;

import org.bukkit.command.PluginCommand;

@CommandBlockOnly
public class CommandMplNotify extends CommandExecutorBaseClass {

    @Override
    public boolean canExecute() {
        return args.length == 1 && cmd.getName().equalsIgnoreCase("mplnotify");
    }

    @Override
    public void execute() {
        PluginCommand command = plugin.getServer().getPluginCommand("mplcompile");
        command.execute(sender, commandLabel, new String[] { args[0], "notify" });
    }

    @Override
    public boolean runAsynchronous() {
        return false;
    }

    @Override
    public List<String> tabComplete() {
        if (args.length == 1) {
            return Structure.getMatchingStructures(args[0]);
        } else {
            return super.tabComplete();
        }
    }

}
