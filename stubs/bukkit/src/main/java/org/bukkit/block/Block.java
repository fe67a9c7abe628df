// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final String key;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.key = x + " " + y + " " + z;
	}

	public Material getType() {
		return world.blocks.getOrDefault(key, Material.AIR);
	}

	/**
	 * Also prints each change, which Bukkit does not.
	 */
	public void setType(Material type) {
		world.blocks.put(key, type);
		System.out.println("[world] " + key + " " + type);
	}
}
