// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.chain;

import java.util.List;

import de.adrodoc55.minecraft.mpl.blocks.MplBlock;

/** A chain as placed: its blocks at their coordinates. */
public class CommandBlockChain {
	private final List<MplBlock> blocks;

	public CommandBlockChain(List<MplBlock> blocks) {
		this.blocks = blocks;
	}

	public List<MplBlock> getBlocks() {
		return blocks;
	}
}
