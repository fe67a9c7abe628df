// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
