// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.chain;

import java.util.ArrayList;
import java.util.List;

import de.adrodoc55.minecraft.mpl.commands.chainlinks.Command;

/** The commands of install, uninstall or a process; a repeat process starts with a repeating block. */
public class CommandChain {
	private final String name;
	private final boolean repeat;
	private final List<Command> commands = new ArrayList<>();

	public CommandChain(String name, boolean repeat) {
		this.name = name;
		this.repeat = repeat;
	}

	public String getName() {
		return name;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public List<Command> getCommands() {
		return commands;
	}
}
