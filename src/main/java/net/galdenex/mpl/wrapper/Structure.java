/*
 * Structure keeps a static, case-insensitive registry of named structures, each tied to an MPL
 * source file, an origin, optional min, max and uninstall coordinates, and a list of options.
 * Creating a structure registers its source file with the plugin's watcher thread and adds it to
 * the registry; the watcher then calls handleUpdate, which compiles through the mplcompile
 * command, broadcasts a notice, or both, depending on the options. loadStructures replaces the
 * whole registry from a YAML file and puts the previous registry back if a RuntimeException
 * escapes. saveStructures writes the registry back as hand-built YAML.
 */
package net.galdenex.mpl.wrapper;

import de.adrodoc55.minecraft.coordinate.Coordinate3D;
import de.adrodoc55.minecraft.mpl.compilation.CompilerOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.galdenex.mpl.MplManager;
import net.galdenex.mpl.helper.MplManagerConsoleCommandSender;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.helper.StructureOption;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public class Structure {

	/**
	 * The TreeMap comparator makes "Base" and "base" the same key. loadStructures assigns a new
	 * map here, so a reference held elsewhere goes stale after a load.
	 */
	public static Map<String, Structure> structures = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Resolved when the class is initialized, so MplManager.getInstance() must already return the
	 * plugin by the first use of Structure.
	 */
	private static final File structureFile = new File(MplManager.getInstance().getDataFolder(), "structures.yml");

	private final String name;
	private String mplFile;
	private Coordinate3D origin;
	private Coordinate3D min;
	private Coordinate3D max;
	private Coordinate3D uninstallLocation;

	public Structure(final String name, final String mplFile, final Coordinate3D origin) {
		this(name, mplFile, origin, null, null, null);
	}

	public Structure(final String name, final String mplFile, final int x, final int y, final int z) {
		this(name, mplFile, new Coordinate3D(x, y, z));
	}

	/**
	 * The duplicate check goes through the case-insensitive registry, so a name differing only in
	 * case is rejected. Two structures with the same mplFile share one watcher entry, keyed by
	 * file, and the later registration replaces the earlier.
	 */
	private Structure(final String name, final String mplFile, final Coordinate3D origin, final Coordinate3D min,
			final Coordinate3D max, final Coordinate3D uninstallLocation) {
		if (structures.containsKey(name))
			throw new IllegalArgumentException("The structure with the name " + name + " is allready defined.");
		this.name = name;
		this.mplFile = mplFile;
		this.origin = origin;
		this.min = min;
		this.max = max;
		this.uninstallLocation = uninstallLocation;
		this.register();
		structures.put(name, this);
	}

	/**
	 * Insertion order is kept and carried into getCompilerOptions and the saved "options" list.
	 */
	private final List<StructureOption> options = new LinkedList<>();

	public void setOption(final String key, final boolean enabled) {
		this.setOption(StructureOption.valueOfIgnoreCase(key), enabled);
	}

	public void setOption(final StructureOption option, final boolean enabled) {
		if (enabled)
			this.setOption(option);
		else
			this.removeOption(option);
	}

	public void setOption(final String key) {
		this.setOption(StructureOption.valueOfIgnoreCase(key));
	}

	public void setOption(final StructureOption option) {
		// Each option is kept once, so one removeOption disables it.
		if (!this.getOption(option))
			this.options.add(option);
	}

	public boolean getOption(final String key) {
		return this.getOption(StructureOption.valueOfIgnoreCase(key));
	}

	public boolean getOption(final StructureOption option) {
		return this.options.contains(option);
	}

	public void removeOption(final String key) {
		this.removeOption(StructureOption.valueOfIgnoreCase(key));
	}

	public void removeOption(final StructureOption option) {
		this.options.remove(option);
	}

	/**
	 * Only options whose isCompilerOption is true are passed on, in the order they were set.
	 */
	public CompilerOptions getCompilerOptions() {
		final List<CompilerOptions.CompilerOption> cOptions = new LinkedList<>();
		for (final StructureOption option : this.options)
			if (option.isCompilerOption())
				cOptions.add(option.getCompilerOption());
		return new CompilerOptions(cOptions.toArray(new CompilerOptions.CompilerOption[cOptions.size()]));
	}

	public String getName() {
		return this.name;
	}

	public String getMplFile() {
		return this.mplFile;
	}

	/**
	 * register and unregister both build the watched path from the current mplFile, so unregister
	 * before changing it and register afterwards.
	 */
	public void setMplFile(final String mplFile) {
		this.mplFile = mplFile;
	}

	public Coordinate3D getOrigin() {
		return this.origin;
	}

	public void setOrigin(final Coordinate3D origin) {
		this.origin = origin;
	}

	/**
	 * With no min set, the origin is used. For example, with origin (10,64,10) and neither min nor
	 * max set, deleteStructure clears only that one block.
	 */
	public Coordinate3D getMin() {
		if (this.min != null)
			return this.min;
		return this.origin;
	}

	public void setMin(final Coordinate3D min) {
		this.min = min;
	}

	public Coordinate3D getMax() {
		if (this.max != null)
			return this.max;
		return this.origin;
	}

	public void setMax(final Coordinate3D max) {
		this.max = max;
	}

	public Coordinate3D getUninstallLocation() {
		return this.uninstallLocation;
	}

	public void setUninstallLocation(final Coordinate3D uninstallLocation) {
		this.uninstallLocation = uninstallLocation;
	}

	/**
	 * Called from the watcher thread, not the server thread. When both options are set, the
	 * compile command runs before the broadcast.
	 */
	public void handleUpdate() {
		if (this.getOption(StructureOption.AUTOCOMPILE)) {
			PluginCommand command = Bukkit.getServer().getPluginCommand("mplcompile");
			command.execute(new MplManagerConsoleCommandSender("mplmanager.compile"), "mplcompile",
					new String[] { this.name });
		}
		if (this.getOption(StructureOption.NOTIFY)) {
			Bukkit.broadcast("The source file of structure \"" + this.name
					+ "\" has been updated! Execute \"/mplcompile " + this.name + "\" to update the structure",
					"mplmanager.compile");
		}
	}

	public void register() {
		final MplManager plugin = MplManager.getInstance();
		// The watched path is the script directory joined with mplFile.
		plugin.watcherThread.watchFile(new File(plugin.scriptDir, this.mplFile), this);
	}

	public void unregister() {
		final MplManager plugin = MplManager.getInstance();
		plugin.watcherThread.unwatchFile(new File(plugin.scriptDir, this.mplFile));
	}

	/**
	 * The loops are inclusive on every axis and use the first world in the server's list. If min
	 * exceeds max on an axis, that loop runs zero times and nothing is cleared.
	 */
	public void deleteStructure() {
		final Coordinate3D oldMin = this.getMin();
		final Coordinate3D oldMax = this.getMax();
		World world = Bukkit.getServer().getWorlds().get(0);
		for (int x = oldMin.getX(); x <= oldMax.getX(); x++)
			for (int y = oldMin.getY(); y <= oldMax.getY(); y++)
				for (int z = oldMin.getZ(); z <= oldMax.getZ(); z++)
					MplManagerHelper.setBlock(new Location(world, x, y, z), Material.AIR);
	}

	private static final Yaml yaml = new Yaml();

	public static void saveStructures() {
		Structure.saveStructures(structureFile);
	}

	public static void saveStructures(final File file) {
		// Entries follow the registry's case-insensitive order. A structure with no origin is
		// skipped and never written.
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		for (Structure structure : structures.values()) {
			LinkedHashMap<String, Object> strucMap = new LinkedHashMap<>();
			strucMap.put("mplfile", structure.mplFile);
			strucMap.put("options", structure.options);
			Object value = Structure.coordinateToMap(structure.origin);
			if (value == null)
				continue;
			strucMap.put("origin", value);
			value = Structure.coordinateToMap(structure.max);
			if (value != null)
				strucMap.put("max", value);
			value = Structure.coordinateToMap(structure.min);
			if (value != null)
				strucMap.put("min", value);
			value = Structure.coordinateToMap(structure.uninstallLocation);
			if (value != null)
				strucMap.put("uninstallLocation", value);
			map.put(structure.name, strucMap);
		}
		try {
			// The YAML is built by hand so keys keep insertion order and keys and strings are
			// single-quoted, so a name such as 1 is read back as a string.
			final BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writer.append(Structure.toYaml(0, map));
			writer.flush();
			writer.close();
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}

	// Serializes nested maps, lists and values into YAML text
	private static String toYaml(final int depth, final Object object) {
		String result = "";
		String spaces = "";
		for (int i = 0; i < depth; i++)
			spaces += "  ";
		// Each map key starts a new line indented two spaces per depth, and its value is appended
		// after the colon one level deeper.
		if (object instanceof LinkedHashMap) {
			final LinkedHashMap<?, ?> map = (LinkedHashMap<?, ?>) object;
			for (final Object key : map.keySet())
				result += "\n" + spaces + "'" + key.toString().replaceAll("'", "''") + "':" + Structure.toYaml(depth + 1, map.get(key));
		} else if (object instanceof List) {
			// List items are indented one level less than depth, which puts them at the level of
			// their parent key. For example, options under a structure is depth 2, so its items
			// get two spaces, the same as the "options" key. An empty list writes nothing after
			// the colon.
			final List<?> list = (List<?>) object;
			String listspaces = "";
			for (int i = 1; i < depth; i++)
				listspaces += "  ";
			for (final Object s : list)
				result += "\n" + listspaces + "- '" + s.toString().replaceAll("'", "''") + "'";
		} else if (object instanceof String)
			result += " '" + ((String) object).replaceAll("'", "''") + "'";
		else
			result += " " + object;
		return result;
	}

	private static Object coordinateToMap(Coordinate3D coordinate) {
		if (coordinate == null)
			return null;
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("x", coordinate.getX());
		map.put("y", coordinate.getY());
		map.put("z", coordinate.getZ());
		return map;
	}

	public static void loadStructures() {
		Structure.loadStructures(structureFile);
	}

	/**
	 * Every current structure is unregistered first. After an early return the registry stays
	 * empty, and the finally block writes that empty registry to the file.
	 */
	public static void loadStructures(final File file) {
		boolean failed = false;
		final Map<String, Structure> before = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		before.putAll(structures);
		try {
			if (structures.size() > 0) {
				for (final Structure struct : structures.values())
					struct.unregister();
				structures = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			}
			if (!file.exists())
				return;
			Object data;
			try (FileReader reader = new FileReader(file)) {
				data = Structure.yaml.load(reader);
			} catch (final IOException ex) {
				return;
			}
			if (data == null)
				return;
			// A top-level value that is not a map, or an unquoted numeric key that loads as an
			// Integer, throws ClassCastException. This triggers the rollback below.
			final LinkedHashMap<?, ?> map = (LinkedHashMap<?, ?>) data;
			for (final Object entryKey : map.keySet()) {
				final String key = (String) entryKey;
				// The entry is taken by its whole name, which may contain dots.
				final Object entry = map.get(key);
				final LinkedHashMap<?, ?> values = entry instanceof LinkedHashMap ? (LinkedHashMap<?, ?>) entry : null;
				final String mplFile = (String) Structure.getFromMap(values, "mplfile");
				// Entries without an mplfile or a readable origin are dropped silently. The save
				// in finally then removes them from the file.
				if (mplFile == null)
					continue;
				final Coordinate3D origin = Structure.coordinateFromMap(values, "origin");
				if (origin == null)
					continue;
				final Coordinate3D min = Structure.coordinateFromMap(values, "min");
				final Coordinate3D max = Structure.coordinateFromMap(values, "max");
				final Coordinate3D uninstallLocation = Structure.coordinateFromMap(values, "uninstallLocation");
				// A duplicate name such as 'Base' and 'base' in the same file throws here and
				// aborts the whole load.
				final Structure structure = new Structure(key, mplFile, origin, min, max, uninstallLocation);
				final Object optionsObj = Structure.getFromMap(values, "options");
				if (optionsObj instanceof List<?>) {
					final List<?> options = (List<?>) optionsObj;
					for (final Object s : options)
						structure.setOption(s.toString());
				}
			}
		} catch (final RuntimeException ex) {
			// Structures already created by this load are unregistered, and the earlier ones are
			// re-registered. failed stops finally from overwriting the file.
			failed = true;
			// The structures from before the failed read are put back, so a later save keeps them.
			for (final Structure struct : structures.values())
				struct.unregister();
			structures = before;
			for (final Structure struct : before.values())
				struct.register();
			throw ex;
		} finally {
			// Runs on every exit, including the early returns, so a missing or empty file is
			// rewritten from the current map. A file that could not be read is left as it is.
			if (!failed)
				Structure.saveStructures(file);
		}
	}

	// Looks up a dot-separated path in nested maps; returns null if any step is missing
	private static Object getFromMap(final LinkedHashMap<?, ?> mapIn, final String path) {
		// For example, "origin.x" splits into ["origin","x"]. If an intermediate value is not a
		// map, the ClassCastException becomes null. A key that is present with a null value also
		// returns null.
		LinkedHashMap<?, ?> map = mapIn;
		final String[] steps = path.split("\\.");
		for (int i = 0; i < steps.length; i++) {
			if (map == null)
				return null;
			if (!map.containsKey(steps[i]))
				return null;
			final Object value = map.get(steps[i]);
			if (i == steps.length - 1)
				return value;
			try {
				map = (LinkedHashMap<?, ?>) value;
			} catch (final ClassCastException ex) {
				return null;
			}
		}
		return map;
	}

	/**
	 * A missing component makes getFromMap return null, so toString throws NullPointerException,
	 * which maps to null. A value such as 5.0 fails parseInt and also gives null.
	 */
	private static Coordinate3D coordinateFromMap(final LinkedHashMap<?, ?> map, final String key) {
		try {
			final int x = Integer.parseInt(Structure.getFromMap(map, key + ".x").toString());
			final int y = Integer.parseInt(Structure.getFromMap(map, key + ".y").toString());
			final int z = Integer.parseInt(Structure.getFromMap(map, key + ".z").toString());
			return new Coordinate3D(x, y, z);
		} catch (NumberFormatException | NullPointerException ex) {
			return null;
		}
	}

	/**
	 * Candidates come from the registry keys in case-insensitive sorted order.
	 */
	public static List<String> getMatchingStructures(final String prefix) {
		return MplManagerHelper.filterStream(structures.keySet().stream(), prefix);
	}

}
