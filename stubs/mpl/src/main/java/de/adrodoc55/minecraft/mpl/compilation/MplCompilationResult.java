// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.compilation;

import java.util.Map;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;
import de.adrodoc55.minecraft.coordinate.Orientation3D;
import de.adrodoc55.minecraft.mpl.blocks.MplBlock;

public class MplCompilationResult {
	private final Orientation3D orientation;
	private final Map<Coordinate3D, MplBlock> blocks;

	public MplCompilationResult(Orientation3D orientation, Map<Coordinate3D, MplBlock> blocks) {
		this.orientation = orientation;
		this.blocks = blocks;
	}

	public Orientation3D getOrientation() {
		return orientation;
	}

	/** @return every placed block by its coordinate relative to the origin */
	public Map<Coordinate3D, MplBlock> getBlocks() {
		return blocks;
	}
}
