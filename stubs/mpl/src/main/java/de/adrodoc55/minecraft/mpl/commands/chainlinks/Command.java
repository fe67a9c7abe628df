// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.commands.chainlinks;

/** One command of a chain, such as "/say hi". */
public class Command {
	private String command;
	private final boolean conditional;

	public Command() {
		this("");
	}

	public Command(String command) {
		this(command, false);
	}

	public Command(String command, boolean conditional) {
		this.command = command;
		this.conditional = conditional;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public boolean isConditional() {
		return conditional;
	}
}
