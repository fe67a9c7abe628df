// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/** An op player standing at a location; what it is sent is printed as "[player] message". */
public class Player implements CommandSender {
	private final Location location;

	public Player(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public UUID getUniqueId() {
		// Every player here has the same UUID, unlike Bukkit.
		return UUID.nameUUIDFromBytes("player".getBytes());
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[player] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}
}
