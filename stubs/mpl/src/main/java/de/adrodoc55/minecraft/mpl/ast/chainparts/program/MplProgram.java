// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.ast.chainparts.program;

import java.util.ArrayList;

import de.adrodoc55.minecraft.coordinate.Orientation3D;
import de.adrodoc55.minecraft.mpl.chain.ChainContainer;
import de.adrodoc55.minecraft.mpl.chain.CommandChain;

/** A parsed program: its chains of commands, as this MPL subset has nothing to materialize. */
public class MplProgram extends ChainContainer {
	private final Orientation3D orientation = new Orientation3D();

	public MplProgram() {
		super(new CommandChain("install", false), new CommandChain("uninstall", false), new ArrayList<>());
	}

	public Orientation3D getOrientation() {
		return orientation;
	}
}
