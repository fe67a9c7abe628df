package net.galdenex.mpl.helper;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;

/**
 * A console sender with one permission, used to run commands on behalf of the plugin; what it is
 * sent goes to the server console.
 */
public class MplManagerConsoleCommandSender implements ConsoleCommandSender {

    private final String permission;

    public MplManagerConsoleCommandSender(String permission) {
        this.permission = permission;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().getConsoleSender().sendMessage(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the exact permission given to the constructor counts; the match is case-sensitive
        // and grants no wildcard or child permission.
        return this.permission.equals(permission);
    }
}
