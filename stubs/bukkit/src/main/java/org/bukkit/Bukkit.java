// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	/** Sends the message to every sender with the permission: on this server, the console. */
	public static int broadcast(String message, String permission) {
		// Ignores the permission and always returns 1.
		System.out.println("[broadcast] " + message);
		return 1;
	}
}
