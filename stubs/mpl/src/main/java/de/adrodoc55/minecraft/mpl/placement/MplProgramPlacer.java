// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.placement;

import java.util.ArrayList;
import java.util.List;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;
import de.adrodoc55.minecraft.coordinate.Orientation3D;
import de.adrodoc55.minecraft.mpl.blocks.CommandBlock;
import de.adrodoc55.minecraft.mpl.blocks.MplBlock;
import de.adrodoc55.minecraft.mpl.blocks.Transmitter;
import de.adrodoc55.minecraft.mpl.chain.ChainContainer;
import de.adrodoc55.minecraft.mpl.chain.CommandBlockChain;
import de.adrodoc55.minecraft.mpl.chain.CommandChain;
import de.adrodoc55.minecraft.mpl.commands.Mode;
import de.adrodoc55.minecraft.mpl.commands.chainlinks.Command;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions.CompilerOption;

/**
 * Lays each chain along A: the chains that generateUnInstall adds (install, then uninstall) from the
 * origin on, one B apart, then the processes. The first block of a chain is an impulse (repeat
 * process: repeating) block that needs redstone, the rest are chain blocks that don't; with the
 * TRANSMITTER option each chain starts with a transmitter and every block needs redstone.
 */
public abstract class MplProgramPlacer {
	protected static final int MAX_CHAIN_LENGTH = 64;
	protected final Orientation3D orientation = new Orientation3D();
	protected final ChainContainer container;
	protected final CompilerOptions options;
	private final List<CommandBlockChain> chains = new ArrayList<>();

	public MplProgramPlacer(ChainContainer container, CompilerOptions options) {
		this.container = container;
		this.options = options;
	}

	public List<CommandBlockChain> place() throws NotEnoughSpaceException {
		generateUnInstall();
		for (CommandChain process : container.getProcesses())
			addChain(process);
		return chains;
	}

	/** Adds the install and the uninstall chain, in that order. */
	protected abstract void generateUnInstall() throws NotEnoughSpaceException;

	protected CommandChain getPopulatedInstall() {
		return container.getInstall();
	}

	protected CommandChain getPopulatedUninstall() {
		return container.getUninstall();
	}

	/** @return where the chain with the index starts */
	protected Coordinate3D getChainStart(int index) {
		return orientation.getB().toCoordinate().mult(index);
	}

	protected void addChain(CommandChain chain) throws NotEnoughSpaceException {
		boolean transmitter = options.hasOption(CompilerOption.TRANSMITTER);
		Coordinate3D start = getChainStart(chains.size());
		List<MplBlock> blocks = new ArrayList<>();
		if (transmitter)
			blocks.add(new Transmitter(start));
		for (Command command : chain.getCommands()) {
			boolean first = blocks.size() == (transmitter ? 1 : 0);
			Mode mode = !first ? Mode.CHAIN : chain.isRepeat() ? Mode.REPEAT : Mode.IMPULSE;
			Coordinate3D coordinate = start.plus(orientation.getA().toCoordinate().mult(blocks.size()));
			blocks.add(new CommandBlock(command, orientation.getA(), mode, first || transmitter, coordinate));
		}
		if (blocks.size() > MAX_CHAIN_LENGTH)
			throw new NotEnoughSpaceException();
		chains.add(new CommandBlockChain(blocks));
	}

	/** @return a command that fills the whole extent of the program with air */
	protected String getDeleteCommand() {
		List<CommandChain> all = new ArrayList<>(container.getProcesses());
		all.add(container.getInstall());
		all.add(container.getUninstall());
		int length = 1;
		for (CommandChain chain : all)
			length = Math.max(length, chain.getCommands().size() + (options.hasOption(CompilerOption.TRANSMITTER) ? 1 : 0));
		Coordinate3D end = getChainStart(all.size() - 1).plus(orientation.getA().toCoordinate().mult(length - 1));
		return "/fill ${0 0 0} ${" + end.toAbsoluteString() + "} air";
	}
}
