// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.ast.chainparts.program;

import java.util.ArrayList;
import java.util.List;

import de.adrodoc55.minecraft.coordinate.Orientation3D;
import de.adrodoc55.minecraft.mpl.chain.CommandChain;

public class MplProgram {
	private final Orientation3D orientation = new Orientation3D();
	private final CommandChain install = new CommandChain("install", false);
	private final CommandChain uninstall = new CommandChain("uninstall", false);
	private final List<CommandChain> processes = new ArrayList<>();

	public Orientation3D getOrientation() {
		return orientation;
	}

	public CommandChain getInstall() {
		return install;
	}

	public CommandChain getUninstall() {
		return uninstall;
	}

	public List<CommandChain> getProcesses() {
		return processes;
	}
}
