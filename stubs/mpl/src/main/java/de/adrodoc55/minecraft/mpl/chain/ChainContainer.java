// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.chain;

import java.util.List;

public class ChainContainer {
	private final CommandChain install;
	private final CommandChain uninstall;
	private final List<CommandChain> processes;

	public ChainContainer(CommandChain install, CommandChain uninstall, List<CommandChain> processes) {
		this.install = install;
		this.uninstall = uninstall;
		this.processes = processes;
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
