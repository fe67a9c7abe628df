// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.mpl.compilation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;
import de.adrodoc55.minecraft.coordinate.Orientation3D;
import de.adrodoc55.minecraft.mpl.ast.chainparts.program.MplProgram;
import de.adrodoc55.minecraft.mpl.blocks.CommandBlock;
import de.adrodoc55.minecraft.mpl.blocks.MplBlock;
import de.adrodoc55.minecraft.mpl.chain.ChainContainer;
import de.adrodoc55.minecraft.mpl.chain.CommandBlockChain;
import de.adrodoc55.minecraft.mpl.chain.CommandChain;
import de.adrodoc55.minecraft.mpl.commands.chainlinks.Command;

/**
 * Compiles the blocks "install { ... }", "uninstall { ... }", "impulse process NAME { ... }" and
 * "repeat process NAME { ... }", each holding one command a line ("/say hi", or "conditional: /say
 * hi"); blank lines and "//" comments are skipped.
 */
public class MplCompiler {
	private static final Pattern BLOCK_START = Pattern.compile("(install|uninstall|(impulse|repeat) process (\\w+))\\s*\\{");
	private static final String CONDITIONAL = "conditional: ";
	/** A program coordinate in a command, "${x y z}" relative to the origin. */
	private static final Pattern PROGRAM_COORDINATE = Pattern.compile("\\$\\{(-?\\d+) (-?\\d+) (-?\\d+)\\}");

	public static MplProgram assembleProgram(File file) throws IOException, CompilationFailedException {
		MplProgram program = new MplProgram();
		CommandChain chain = null;
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			Matcher start = BLOCK_START.matcher(line);
			boolean conditional = line.startsWith(CONDITIONAL);
			String command = conditional ? line.substring(CONDITIONAL.length()) : line;
			if (line.isEmpty() || line.startsWith("//"))
				continue;
			if (chain == null && start.matches()) {
				if (start.group(3) != null) {
					chain = new CommandChain(start.group(3), start.group(2).equals("repeat"));
					program.getProcesses().add(chain);
				} else
					chain = line.startsWith("install") ? program.getInstall() : program.getUninstall();
			} else if (chain != null && line.equals("}"))
				chain = null;
			else if (chain != null && command.startsWith("/"))
				chain.getCommands().add(new Command(command, conditional));
			else
				throw new CompilationFailedException(file.getName() + " line " + (i + 1) + ": unexpected \"" + line + "\"");
		}
		if (chain != null)
			throw new CompilationFailedException(file.getName() + ": missing \"}\" after " + chain.getName());
		return program;
	}

	public static ChainContainer materialize(MplProgram program, CompilerOptions options) {
		return program;
	}

	/** Turns the program coordinates in the commands into coordinates relative to the block that holds them. */
	public static void insertRelativeCoordinates(Orientation3D orientation, List<CommandBlockChain> chains) {
		for (CommandBlockChain chain : chains)
			for (MplBlock block : chain.getBlocks())
				if (block instanceof CommandBlock) {
					CommandBlock commandBlock = (CommandBlock) block;
					Matcher matcher = PROGRAM_COORDINATE.matcher(commandBlock.getCommand());
					StringBuffer command = new StringBuffer();
					while (matcher.find()) {
						Coordinate3D target = new Coordinate3D(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
						matcher.appendReplacement(command, target.plus(block.getCoordinate().mult(-1)).toRelativeString());
					}
					commandBlock.setCommand(matcher.appendTail(command).toString());
				}
	}

	public static MplCompilationResult toResult(Orientation3D orientation, List<CommandBlockChain> chains) {
		Map<Coordinate3D, MplBlock> blocks = new LinkedHashMap<>();
		for (CommandBlockChain chain : chains)
			for (MplBlock block : chain.getBlocks())
				blocks.put(block.getCoordinate(), block);
		return new MplCompilationResult(orientation, blocks);
	}
}
