package net.galdenex.mpl.wrapper;

import java.util.ArrayList;
import java.util.List;

import net.galdenex.mpl.MplManager;
import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.base.specifier.CommandBlockOnly;
import net.galdenex.mpl.base.specifier.ConsoleOnly;
import net.galdenex.mpl.base.specifier.PlayerOnly;

import org.bukkit.ChatColor;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * A class which is used for wrapping ALL {@link CommandExecutor}s and
 * {@link TabCompleter}s
 *
 */
public class CommandExecutionWrapper implements CommandExecutor, TabCompleter {

    /**
     * The plugin instance
     */
    private MplManager plugin;

    /**
     * A class for creating internal Commands threads
     *
     */
    private class InternalCommandThread extends Thread {

        /**
         * The command to execute
         */
        private final CommandExecutorBaseClass executor;

        /**
         * Creates a new InternalCommandThread
         *
         * @param executor the command to execute
         */
        public InternalCommandThread(CommandExecutorBaseClass executor) {
            // The thread name carries the full command so a running command can be told apart in
            // thread dumps and logs.
            super("Command Thread - " + executor.getFullCommand());
            this.executor = executor;
        }

        @Override
        public void run() {
            // Runs off the server thread, so the command body must not touch state that is only
            // safe on the main thread.
            this.executor.execute();
        }

    }

    /**
     * Checks whether the CommandSender is allowed to execute the command
     *
     * @param commandClass the command class
     * @param sender the CommandSender which wants to execute the command
     * @return null if the command can be executed otherwise a error message
     */
    private String checkCommandSender(Class<? extends CommandExecutorBaseClass> commandClass, CommandSender sender) {
        // Checks run in order Player, Console, CommandBlock; if a class carries several of these
        // annotations, only the first failing one is reported.
        if (commandClass.isAnnotationPresent(PlayerOnly.class) && !(sender instanceof Player)) {
            return ChatColor.RED + "Only players can execute that command!";
        } else if (commandClass.isAnnotationPresent(ConsoleOnly.class) && !(sender instanceof ConsoleCommandSender)) {
            return ChatColor.RED + "Only the console can execute that command!";
        } else if (commandClass.isAnnotationPresent(CommandBlockOnly.class) && !(sender instanceof BlockCommandSender)) {
            return ChatColor.RED + "Only command blocks can execute that command!";
        }
        return null;
    }

    /**
     * A method which is called whenever any command is executed
     *
     * <p>It passes the context to the command and prints the usage when needed</p>
     *
     * @param sender The CommandSender who is sending the command
     * @param cmd The command
     * @param commandLabel the actual label used by the CommandSender
     * @param args the arguments of the command
     * @return false if the usage was printed otherwise true
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // The lookup uses the registered command label, not the alias typed by the sender, so
        // every alias reaches the same executor class.
        CommandExecutorBaseClass command = this.plugin.getCommandInstance(cmd.getLabel());
        // A rejected sender is answered here and true is returned, so the server does not add its
        // own usage message on top.
        String message = this.checkCommandSender(command.getClass(), sender); // check command sender
        if (message != null) {
            sender.sendMessage(message);
            return true;
        }
        // getCommandInstance gives each call an instance of its own, so the context set here
        // belongs to this sender and these arguments alone.
        command.setCommandContext(this.plugin, sender, cmd, commandLabel, args);
        if (command.canExecute()) {
            if (command.runAsynchronous()) {
                new InternalCommandThread(command).start();
            } else {
                command.execute();
            }
            return true;
        } else {
            // Returning false afterwards makes the server print the usage from the command
            // definition below this header.
            sender.sendMessage("Usage:");
        }
        return false;
    }

    /**
     * A method which is called whenever any {@link TabCompleter} is called
     *
     * <p>It passes the context to the command and calls "command.tabComplete()"</p>
     *
     * @param sender The CommandSender who is sending the command
     * @param cmd The command
     * @param commandLabel the actual label used by the CommandSender
     * @param args the arguments of the command
     * @return a List with all possible completions of tab completing the arguments
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        CommandExecutorBaseClass command = this.plugin.getCommandInstance(cmd.getLabel());
        // A sender that may not run the command gets no completions at all.
        if (this.checkCommandSender(command.getClass(), sender) != null) { // check command sender
            return new ArrayList<>();
        }
        // The context has to be set first because tabComplete reads sender and args from it.
        command.setCommandContext(this.plugin, sender, cmd, commandLabel, args);
        return command.tabComplete();
    }

    /**
     * Sets the plugin instance
     *
     * @param plugin the plugin
     */
    public void setPluginInstance(MplManager plugin) {
        this.plugin = plugin;
    }

}
