package net.galdenex.mpl.command;

import com.google.common.base.Stopwatch;

import de.adrodoc55.commons.StringUtils;
import de.adrodoc55.minecraft.coordinate.Coordinate3D;
import de.adrodoc55.minecraft.coordinate.Direction3D;
import de.adrodoc55.minecraft.mpl.blocks.AirBlock;
import de.adrodoc55.minecraft.mpl.blocks.CommandBlock;
import de.adrodoc55.minecraft.mpl.blocks.MplBlock;
import de.adrodoc55.minecraft.mpl.blocks.Transmitter;
import de.adrodoc55.minecraft.mpl.compilation.CompilationFailedException;
import de.adrodoc55.minecraft.mpl.compilation.MplCompilationResult;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.galdenex.mpl.MplManager;
import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.helper.StructureOption;
import net.galdenex.mpl.helper.compilation.MplManagerCompiler;
import net.galdenex.mpl.wrapper.Structure;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Compiles a structure's MPL file asynchronously (runAsynchronous is not overridden). Block
 * placement is scheduled onto the server thread.
 */
public class CommandMplCompile extends CommandExecutorBaseClass {
	
	/**
	 * Contains all the currently running compilations (key = structure name, value = object the compilation waits on)
	 */
	private static Map<String, Object> compilationThreads = Collections.synchronizedMap(new HashMap<>());
	
	@Override
	public boolean canExecute() {
		return (args.length >= 1) && (args.length <= 2) && cmd.getName().equalsIgnoreCase("mplcompile");
	}
	
	@Override
	public void execute() {
		Structure structure = Structure.structures.get(args[0]);
		if (structure == null) {
			MplManagerHelper.translate(sender, "compile.not_found", args[0]);
			return;
		}
		
		// "notify" also counts as force.
		boolean force = (args.length != 1) && (args[1].equalsIgnoreCase("force") || args[1].equalsIgnoreCase("notify") || args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("yes") || args[1].equalsIgnoreCase("1"));
		boolean notify = (args.length != 1) && (args[1].equalsIgnoreCase("notify"));
		
		Object waitObject = new Object();
		// The check and the put hold the map's lock, so two commands for one structure cannot both
		// start a compilation.
		synchronized (compilationThreads) {
			boolean threadActive = compilationThreads.containsKey(structure.getName()); // is the structure compiling at the moment?
			
			// While a compile for this name runs, no second one starts. Force only wakes the one
			// waiting for its uninstaller.
			if (threadActive) {
				if (force) { // if compilation will be forced, wake up the waiting compilation
					Object waitingObject = compilationThreads.get(structure.getName());
					synchronized (waitingObject) {
						waitingObject.notify();
					}
				} else { // inform the player about the current compilation state
					MplManagerHelper.translate(sender, "compile.already_compiling");
				}
				return;
			} else if (notify)
				return;
			
			// Registered before waiting so that a later force or notify call can find this wait
			// object.
			compilationThreads.put(structure.getName(), waitObject);
		}
		
		// Index 0 is the server's default world.
		World world = plugin.getServer().getWorlds().get(0); // get the default world
		Coordinate3D uninstallLocation = structure.getUninstallLocation();
		
		// With AUTOSTOP, the uninstaller is triggered and this thread blocks until another call
		// wakes it. A forced compile skips stopping.
		if (!force && structure.getOption(StructureOption.AUTOSTOP) && (uninstallLocation != null))
			try {
				plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
					Block uninstallBlock = new Location(world, uninstallLocation.getX(), uninstallLocation.getY(), uninstallLocation.getZ()).getBlock();
					if (uninstallBlock.getType() == Material.COMMAND)
						executeCommand("blockdata " + uninstallLocation.toAbsoluteString() + " {auto:1}"); // turn on the uninstaller
					else
						MplManagerHelper.setBlock(uninstallBlock, Material.REDSTONE_BLOCK); // try to place a redstone block as the uninstaller if the command block was deleted
				}, 0);
				
				MplManagerHelper.translate(sender, "compile.structure_stopping");
				
				synchronized (waitObject) {
					waitObject.wait();
				}
				
				MplManagerHelper.translate(sender, "compile.structure_stopped");
			} catch (InterruptedException e) {
				e.printStackTrace();
				// The entry is removed so later compiles of this structure are not blocked.
				compilationThreads.remove(structure.getName());
				return;
			}
		
		File mplFile = new File(plugin.scriptDir, structure.getMplFile());
		// The canonical path must stay within scriptDir, so a name like "../x.mpl" is rejected.
		// Every early return removes the map entry.
		if (!isInsideDir(plugin.scriptDir, mplFile) || !mplFile.exists()) {
			MplManagerHelper.translate(sender, "compile.file_not_found", mplFile);
			compilationThreads.remove(structure.getName());
			return;
		}
		
		// compile
		Stopwatch timer = Stopwatch.createStarted();
		MplCompilationResult res = compileFile(mplFile, structure);
		timer.stop();
		
		double compilationTime = timer.elapsed(TimeUnit.MILLISECONDS) / 1000d;
		if (res == null) {
			compilationThreads.remove(structure.getName());
			return;
		}
		
		// Runs on the server thread. The finally block releases the map entry even if placement
		// throws.
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
			try {
				Coordinate3D base = structure.getOrigin();
				// The extremes make the first block set both bounds. With no blocks, min stays
				// MAX_VALUE and max stays MIN_VALUE.
				int maxX = Integer.MIN_VALUE;
				int maxY = Integer.MIN_VALUE;
				int maxZ = Integer.MIN_VALUE;
				int minX = Integer.MAX_VALUE;
				int minY = Integer.MAX_VALUE;
				int minZ = Integer.MAX_VALUE;
				
				// disable game rules temporarily
				// @formatter:off
				boolean logAdminCommands = Boolean.parseBoolean(world.getGameRuleValue("logAdminCommands"));
				boolean commandBlockOutput = Boolean.parseBoolean(world.getGameRuleValue("commandBlockOutput"));
				boolean sendCommandFeedback = Boolean.parseBoolean(world.getGameRuleValue("sendCommandFeedback"));
				// @formatter:on
				if (sendCommandFeedback)
					executeCommand("gamerule sendCommandFeedback false");
				if (logAdminCommands)
					executeCommand("gamerule logAdminCommands false");
				if (commandBlockOutput)
					executeCommand("gamerule commandBlockOutput false");
				
				// delete structure
				structure.deleteStructure();
				
				for (Map.Entry<Coordinate3D, MplBlock> entry : res.getBlocks().entrySet()) {
					Coordinate3D coord = entry.getKey();
					MplBlock mplBlock = entry.getValue();
					
					// Result coordinates are relative to the structure origin.
					Location loc = new Location(world, coord.getX() + base.getX(), coord.getY() + base.getY(), coord.getZ() + base.getZ());
					Block block = loc.getBlock();
					
					maxX = Math.max(maxX, loc.getBlockX());
					maxY = Math.max(maxY, loc.getBlockY());
					maxZ = Math.max(maxZ, loc.getBlockZ());
					minX = Math.min(minX, loc.getBlockX());
					minY = Math.min(minY, loc.getBlockY());
					minZ = Math.min(minZ, loc.getBlockZ());
					
					if (mplBlock instanceof AirBlock) {
						block.setType(Material.AIR);
					} else if (mplBlock instanceof Transmitter) {
						block.setType(Material.STONE);
					} else if (mplBlock instanceof CommandBlock) {
						CommandBlock mplCommandBlock = (CommandBlock) mplBlock;
						
						String coordinate = mplCommandBlock.getCoordinate().plus(base).toAbsoluteString();
						String blockId = mplCommandBlock.getMode().getStringBlockId();
						// Example: EAST (5) plus conditional (8) gives 13.
						int damage = toDamageValue(mplCommandBlock);
						
						StringBuilder sb = new StringBuilder("setblock ");
						sb.append(coordinate).append(' ');
						sb.append(blockId).append(' ');
						sb.append(damage).append(' ');
						sb.append("replace").append(' ');
						
						sb.append('{');
						// Blocks that need no redstone are set always active.
						if (!mplCommandBlock.getNeedsRedstone())
							sb.append("auto:1,");
						sb.append("Command:");
						sb.append('"').append(escapeCommand(mplCommandBlock.getCommand())).append('"');
						sb.append('}');
						executeCommand(sb.toString());
					}
				}
				
				// Switches on the installer at the origin, or places a redstone block if the
				// command block is gone.
				if (structure.getOption(StructureOption.AUTOSTART)) {
					Block originBlock = new Location(world, base.getX(), base.getY(), base.getZ()).getBlock();
					if (originBlock.getType() == Material.COMMAND)
						executeCommand("blockdata " + base.toAbsoluteString() + " {auto:1}"); // turn on the installer
					else
						MplManagerHelper.setBlock(originBlock, Material.REDSTONE_BLOCK); // try to place a redstone block as the installer if the command block was deleted
				}
				
				// re-enable gamerules
				if (commandBlockOutput)
					executeCommand("gamerule commandBlockOutput true");
				if (logAdminCommands)
					executeCommand("gamerule logAdminCommands true");
				if (sendCommandFeedback)
					executeCommand("gamerule sendCommandFeedback true");
				
				// Stores the bounding box of all placed blocks.
				structure.setMin(new Coordinate3D(minX, minY, minZ));
				structure.setMax(new Coordinate3D(maxX, maxY, maxZ));
				structure.setUninstallLocation(getUninstallLocation(res, base, structure.getOption(StructureOption.DEBUG)));
				
				sender.sendMessage(MplManager.translate("compile.structure_compiled", args[0], compilationTime));
				Structure.saveStructures();
			} finally {
				compilationThreads.remove(structure.getName());
			}
		}, 0);
	}
	
	@Override
	public List<String> tabComplete() {
		if (args.length == 1)
			return Structure.getMatchingStructures(args[0]);
		else if (args.length == 2)
			return Arrays.asList("force"); // try to auto complete with the force parameter
		else
			return super.tabComplete();
	}
	
	/**
	 * Compiles a single file and catches the possible errors/exceptions
	 *
	 * @param mplFile the mplFile to compile
	 * @param structure the structure to compile
	 * @return the compilation result or null if an error occured
	 */
	private MplCompilationResult compileFile(File mplFile, Structure structure) {
		try {
			return MplManagerCompiler.compile(mplFile, structure);
		} catch (IOException | CompilationFailedException | IllegalArgumentException e) {
			e.printStackTrace();
			MplManagerHelper.translate(sender, "compile.exception", e.toString());
			return null;
		}
	}
	
	/**
	 * executes the specified minecraft command 'as server'
	 *
	 * @param command the command (without leading '/') to execute
	 */
	private void executeCommand(String command) {
		Server server = plugin.getServer();
		server.dispatchCommand(server.getConsoleSender(), command);
	}
	
	/**
	 * can be used to determine if the compile command is currently inactive
	 *
	 * @return a boolean that will be true if no compilation threads are active
	 */
	public static boolean noCompilationsActive() {
		return compilationThreads.size() == 0;
	}
	
	/**
	 * checks whether a file lies within the given directory
	 *
	 * @param dir the directory
	 * @param file the file to check
	 * @return true if the file is located inside the directory
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			return file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * escapes the command via StringUtils.escapeBackslashes, and its double quotes, for a quoted
	 * data tag string
	 *
	 * @param command the command to escape
	 * @return the escaped version of the command
	 */
	private static String escapeCommand(String command) {
		return StringUtils.escapeBackslashes(command).replace("\"", "\\\"");
	}
	
	/**
	 * converts the direction and conditional flag of a CommandBlock to its Block-Data-Value
	 *
	 * @param block the command block
	 * @return the appropriate byte
	 */
	private static byte toDamageValue(CommandBlock block) {
		// Adding 8 marks the block as conditional; the direction uses values 0 to 5.
		byte damage = toDamageValue(block.getDirection());
		if (block.isConditional())
			damage += 8;
		return damage;
	}
	
	/**
	 * converts Direction3D to Block-Data-Value
	 *
	 * @param direction the Direction3D to convert
	 * @return the appropriate byte
	 */
	private static byte toDamageValue(Direction3D direction) {
		if (direction == null)
			throw new NullPointerException("direction == null");
		switch (direction) {
			case DOWN:
				return 0; // Pointing Y-
			case UP:
				return 1; // Pointing Y+
			case NORTH:
				return 2; // Pointing Z-
			case SOUTH:
				return 3; // Pointing Z+
			case WEST:
				return 4; // Pointing X-
			case EAST:
				return 5; // Pointing X+
			default:
				throw new IllegalArgumentException("Unknown Direction: " + direction);
		}
	}
	
	/**
	 * returns the uninstallLocation depending if debug mode is enabled
	 *
	 * @param res the compilation result
	 * @param origin the origin off the structure
	 * @param debug if debug mode is enabled
	 * @return the uninstall location
	 */
	private static Coordinate3D getUninstallLocation(MplCompilationResult res, Coordinate3D origin, boolean debug) {
		// Debug uses twice the C direction from the origin, otherwise one step along B. Example:
		// origin (0,64,0) with C pointing up gives (0,66,0).
		if (debug)
			return origin.plus(res.getOrientation().getC().toCoordinate().mult(2));
		else
			return origin.plus(res.getOrientation().getB().toCoordinate());
	}
}
