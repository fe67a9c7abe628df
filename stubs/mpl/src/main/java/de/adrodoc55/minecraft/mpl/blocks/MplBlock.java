// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.blocks;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;

/** A placed block, at a coordinate relative to the program's origin. */
public abstract class MplBlock {
	private final Coordinate3D coordinate;

	protected MplBlock(Coordinate3D coordinate) {
		this.coordinate = coordinate;
	}

	public Coordinate3D getCoordinate() {
		return coordinate;
	}
}
