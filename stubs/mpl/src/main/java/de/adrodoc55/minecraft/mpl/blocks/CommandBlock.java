// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.blocks;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;
import de.adrodoc55.minecraft.coordinate.Direction3D;
import de.adrodoc55.minecraft.mpl.commands.Mode;
import de.adrodoc55.minecraft.mpl.commands.chainlinks.Command;

/** A command block holding a chain link; the link's text may still change until the program is placed. */
public class CommandBlock extends MplBlock {
	private final Command command;
	private final Direction3D direction;
	private final Mode mode;
	private final boolean needsRedstone;

	public CommandBlock(Command command, Direction3D direction, Mode mode, boolean needsRedstone, Coordinate3D coordinate) {
		super(coordinate);
		this.command = command;
		this.direction = direction;
		this.mode = mode;
		this.needsRedstone = needsRedstone;
	}

	public String getCommand() {
		return command.getCommand();
	}

	public void setCommand(String text) {
		command.setCommand(text);
	}

	public boolean isConditional() {
		return command.isConditional();
	}

	public Direction3D getDirection() {
		return direction;
	}

	public Mode getMode() {
		return mode;
	}

	public boolean getNeedsRedstone() {
		return needsRedstone;
	}
}
