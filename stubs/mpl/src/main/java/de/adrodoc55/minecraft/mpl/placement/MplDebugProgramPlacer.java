// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.placement;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;
import de.adrodoc55.minecraft.mpl.chain.ChainContainer;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions;

/** Lays the chains along C with a free row between them: install at the origin, uninstall at 2·C, processes at 4·C, 6·C… */
public abstract class MplDebugProgramPlacer extends MplProgramPlacer {
	public MplDebugProgramPlacer(ChainContainer container, CompilerOptions options) {
		super(container, options);
	}

	@Override
	protected Coordinate3D getChainStart(int index) {
		return orientation.getC().toCoordinate().mult(2 * index);
	}
}
