// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.blocks;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;

public class AirBlock extends MplBlock {
	public AirBlock(Coordinate3D coordinate) {
		super(coordinate);
	}
}
