// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit;

public enum Material {
	AIR("air"), STONE("stone"), REDSTONE_BLOCK("redstone_block"), COMMAND("command_block"), COMMAND_CHAIN("chain_command_block"), COMMAND_REPEATING("repeating_command_block");

	private final String id;

	Material(String id) {
		this.id = id;
	}

	/** @return the material with the block id, with or without "minecraft:", or null */
	static Material byId(String id) {
		for (Material material : values())
			if (id.equals(material.id) || id.equals("minecraft:" + material.id))
				return material;
		return null;
	}
}
