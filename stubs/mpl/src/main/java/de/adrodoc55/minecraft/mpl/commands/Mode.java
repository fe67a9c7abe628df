// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.commands;

public enum Mode {
	IMPULSE("minecraft:command_block"), CHAIN("minecraft:chain_command_block"), REPEAT("minecraft:repeating_command_block");

	private final String blockId;

	Mode(String blockId) {
		this.blockId = blockId;
	}

	public String getStringBlockId() {
		return blockId;
	}
}
