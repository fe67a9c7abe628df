package net.galdenex.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

/** Runs the plug-in in the stand-in server, as an operator does at its console. */
public class MplManagerIT {
	/**
	 * This MPL source is used by the compile tests. Besides install and uninstall, it has an
	 * impulse process whose second command is conditional and a repeating process, so all three
	 * command block kinds appear in the output.
	 */
	private static final String SCRIPT = """
			install {
			  /say install
			}
			uninstall {
			  /say uninstall
			}
			// a comment
			impulse process main {
			  /say hi, "you"
			  conditional: /say cond
			}
			repeat process loop {
			  /testfor @p
			}
			""";

	/**
	 * aFailedStartDisablesAndKeepsTheStructures swaps in a second server, so killServer always
	 * ends whichever process is current.
	 */
	private TestServer server;

	@Before
	public void newServer() throws Exception {
		server = new TestServer();
	}

	@After
	public void killServer() {
		server.kill();
	}

	/**
	 * Keeps only lines with a source tag such as [server] or [world], dropping the plugin's own
	 * messages that come between them.
	 */
	private static List<String> starting(List<String> lines, String prefix) {
		return lines.stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
	}

	/**
	 * Has the shape SnakeYAML reads back for a saved location; Map.of is equal to any map with the
	 * same three entries.
	 */
	private static Map<String, Integer> xyz(int x, int y, int z) {
		return Map.of("x", x, "y", y, "z", z);
	}

	@Test
	public void startsWithWarningAndStopsSavingStructures() throws Exception {
		List<String> lines = server.start();
		// The warning has to match the whole line, padding spaces included; the built jar is not
		// signed.
		assertTrue(lines.indexOf("[WARNING] [MplManager]                                        This jar file is not signed!                                        ") >= 0);
		assertTrue(Files.isDirectory(server.data.resolve("scripts")));
		assertTrue(server.read("lang/en_US.yml").contains("structure_compiled"));
		assertEquals("en_US", new Yaml().<Map<String, Object>> load(server.read("config.yml")).get("language"));
		assertEquals(true, new Yaml().<Map<String, Object>> load(server.read("config.yml")).get("includeNotify"));
		// The file is deleted while the server runs, so finding it after stop shows that disabling
		// writes it again.
		Files.delete(server.data.resolve("structures.yml"));
		server.stop();
		assertTrue(Files.exists(server.data.resolve("structures.yml")));
	}

	@Test
	public void aFailedStartDisablesAndKeepsTheStructures() throws Exception {
		// First a lang entry that is a file and not a folder makes the start fail. Then a
		// structures.yml with broken YAML does the same. In both cases the file must stay exactly
		// as written.
		String saved = "a:\n  mplfile: a.mpl\n  origin: {x: 0, y: 0, z: 0}\n";
		server.write("structures.yml", saved).write("lang", "not a folder");
		server.start("Disabled!");
		assertEquals(saved, server.read("structures.yml"));
		server.kill();
		// A new TestServer gets a new temporary folder, so the second case starts without the bad
		// lang file.
		server = new TestServer().write("structures.yml", "a: [\n");
		server.start("Disabled!");
		assertEquals("a: [\n", server.read("structures.yml"));
	}

	@Test
	public void addsStructures() throws Exception {
		server.start();
		server.run("mpladd a 1 2 3", "Structure a added.");
		// A quoted file name may hold spaces; the quotes are not part of the stored name.
		server.run("mpladd b \"my file.mpl\" 4 5 6", "Structure b added.");
		// A player at 7.5,64,-2.5 gives no coordinates, so the origin comes from the block
		// position. The expected 7 64 -3 shows that the values are floored, so -2.5 becomes -3,
		// not -2.
		server.run("player@7.5,64,-2.5 mpladd c", "[player] Structure c added.");
		server.run("mpllist", "c:");
		server.stop();
		Map<String, Map<String, Object>> structures = server.structures();
		assertEquals("a.mpl", structures.get("a").get("mplfile"));
		assertEquals(xyz(1, 2, 3), structures.get("a").get("origin"));
		assertEquals("my file.mpl", structures.get("b").get("mplfile"));
		assertEquals(xyz(4, 5, 6), structures.get("b").get("origin"));
		assertEquals(xyz(7, 64, -3), structures.get("c").get("origin"));
	}

	@Test
	public void listsStructures() throws Exception {
		server.start();
		for (int i = 1; i <= 5; i++)
			server.run("mpladd s" + i + " 0 0 " + i, "added");
		server.run("mploption s2 debug on", "enabled");
		// With the console as sender, all five structures come in one list with no page header.
		List<String> console = server.run("mpllist", "s5:");
		assertEquals(List.of("Structures:", "s1: s1.mpl at 0 0 1", "s2: s2.mpl at 0 0 2 (options: debug)", "s3: s3.mpl at 0 0 3", "s4: s4.mpl at 0 0 4", "s5: s5.mpl at 0 0 5"), console);
		// A player gets pages: the header and the hint line plus s1 to s4 make six lines.
		assertEquals(6, server.run("player@0,0,0 mpllist", "[player] s4:").size());
		// Page 9 is past the end, so the last page, 2 of 2, is shown with the one remaining
		// structure.
		assertEquals(List.of("[player] Structures (page 2 of 2):", "[player] Use /mpllist <page> to see another page.", "[player] s5: s5.mpl at 0 0 5"),
				server.run("player@0,0,0 mpllist 9", "s5:"));
	}

	@Test
	public void setsOptions() throws Exception {
		server.start();
		server.run("mpladd x 0 0 0", "added");
		// The option name is matched ignoring case and yes counts as on; the reply uses the
		// lower-case name.
		server.run("mploption x AutoStart yes", "Option autostart enabled for structure x.");
		server.run("mploption x autostart", "Option autostart is enabled for structure x.");
		// The list is read up to notify, the last option in the order that tab completion shows.
		List<String> list = server.run("mploption x list", "notify: disabled");
		assertTrue(list.contains("  autostart: enabled"));
		assertTrue(list.contains("  debug: disabled"));
		server.stop();
		// Only enabled options are saved, as a list of their names.
		assertEquals(List.of("autostart"), server.structures().get("x").get("options"));
	}

	@Test
	public void compilesIntoCommandBlocks() throws Exception {
		server.write("scripts/demo.mpl", SCRIPT).start();
		server.run("mpladd demo 10 64 20", "added");
		List<String> lines = server.run("mplcompile demo", "Structure demo compiled in");
		// The origin is 10 64 20. Install is at y 64 and uninstall at y 65, with the added
		// /mplnotify chained at x 11. Main is at y 66 and loop at y 67. Data 13 is 5 plus the
		// conditional bit 8, and the quotes inside the NBT are escaped.
		assertEquals(List.of("[server] setblock 10 64 20 minecraft:command_block 5 replace {Command:\"/say install\"}",
				"[server] setblock 10 65 20 minecraft:command_block 5 replace {Command:\"/say uninstall\"}",
				"[server] setblock 11 65 20 minecraft:chain_command_block 5 replace {auto:1,Command:\"/mplnotify demo\"}",
				"[server] setblock 10 66 20 minecraft:command_block 5 replace {Command:\"/say hi, \\\"you\\\"\"}",
				"[server] setblock 11 66 20 minecraft:chain_command_block 13 replace {auto:1,Command:\"/say cond\"}",
				"[server] setblock 10 67 20 minecraft:repeating_command_block 5 replace {Command:\"/testfor @p\"}"), starting(lines, "[server]"));
		server.stop();
		Map<String, Object> demo = server.structures().get("demo");
		// min and max span the placed blocks from 10 64 20 to 11 67 20, and the uninstaller is the
		// first block of the y 65 row.
		assertEquals(xyz(10, 64, 20), demo.get("min"));
		assertEquals(xyz(11, 67, 20), demo.get("max"));
		assertEquals(xyz(10, 65, 20), demo.get("uninstallLocation"));
	}

	@Test
	public void notifyWakesAStoppingCompilation() throws Exception {
		server.write("scripts/demo.mpl", SCRIPT).start();
		server.run("mpladd demo 0 64 0", "added");
		server.run("mploption demo autostop on", "enabled");
		server.run("mplcompile demo", "compiled");
		// the uninstaller is switched on by the server thread, before or after the message
		if (!server.run("mplcompile demo", "Stopping the structure").contains("[server] blockdata 0 65 0 {auto:1}"))
			server.expect("[server] blockdata 0 65 0 {auto:1}");
		// For origin 0 64 0, the /mplnotify chain block is at 1,65,0, next to the uninstaller at 0
		// 65 0. A notify sent from there ends the wait of the second compilation.
		server.run("block@1,65,0 mplnotify demo", "Structure stopped.");
		server.expect("Structure demo compiled in");
	}

	@Test
	public void deletesStructures() throws Exception {
		server.write("scripts/demo.mpl", SCRIPT).start();
		server.run("mpladd demo 0 64 0", "added");
		server.run("mpladd kept 0 80 0", "added");
		server.run("mplcompile demo", "compiled");
		assertEquals(8, starting(server.run("mpldel demo", "Structure demo deleted."), "[world]").stream().filter(line -> line.endsWith(" AIR")).count());
		// With keep, no [world] line appears, so the structure's blocks are left in place.
		assertEquals(List.of(), starting(server.run("mpldel kept keep", "Structure kept deleted."), "[world]"));
		server.run("mpllist", "There are no structures.");
		server.stop();
		// Once the last structure is deleted, the saved file holds no mapping and SnakeYAML loads
		// it as null.
		assertNull(server.structures());
	}

	@Test
	public void reloadsStructuresAndConfig() throws Exception {
		// The file is changed under the running plugin, and the change shows only after mplreload
		// structures.
		server.write("structures.yml", "a:\n  mplfile: a.mpl\n  origin: {x: 0, y: 0, z: 0}\n").start();
		server.run("mpllist", "a: a.mpl at 0 0 0");
		server.write("structures.yml", "b:\n  mplfile: b.mpl\n  origin: {x: 1, y: 2, z: 3}\n");
		server.run("mplreload structures", "Structures reloaded.");
		assertEquals(List.of("Structures:", "b: b.mpl at 1 2 3"), server.run("mpllist", "b:"));
		// The German file defines only this one key, which the reply must come from.
		server.write("lang/de_DE.yml", "reload:\n  success:\n    config: Konfiguration neu geladen.\n");
		server.write("config.yml", "language: de_DE\n");
		server.run("mplreload config", "Konfiguration neu geladen.");
		server.write("structures.yml", "c: [\n");
		// Broken YAML makes the reload throw on its own thread, and the file on disk stays as
		// written.
		server.run("mplreload structures", "Exception in thread");
		assertEquals("c: [\n", server.read("structures.yml"));
		server.stop();
		// After the failed reload the plugin still holds b from the last good load and saves that
		// on stop.
		assertEquals(Set.of("b"), server.structures().keySet());
	}

	@Test
	public void watcherCompilesAndNotifiesOnEdit() throws Exception {
		server.write("scripts/demo.mpl", SCRIPT).start();
		server.run("mpladd demo 0 64 0", "added");
		server.run("mploption demo autocompile on", "enabled");
		server.run("mploption demo notify on", "enabled");
		// The file watcher sees this edit while the server runs. The broadcast and the compile
		// message may come in either order, so the second expect runs only when the broadcast was
		// not among the lines before the compile message.
		server.write("scripts/demo.mpl", SCRIPT + "// edited\n");
		String broadcast = "[broadcast] The source file of structure \"demo\" has been updated!";
		if (server.expect("Structure demo compiled in").stream().noneMatch(line -> line.startsWith(broadcast)))
			server.expect(broadcast);
	}

	@Test
	public void completesTabs() throws Exception {
		server.start();
		server.run("mpladd alpha 0 0 0", "added");
		server.run("mpladd beta 0 0 0", "added");
		String commands = server.run("tab mpl ", "[tab]").get(0);
		// substring(6) drops "[tab] ", which leaves the subcommand names without their mpl prefix.
		assertEquals(Set.of("add", "compile", "del", "list", "notify", "option", "reload"), Set.of(commands.substring(6).split(" ")));
		// Completion matches prefixes ignoring case, so AL finds alpha but not beta.
		assertEquals(List.of("[tab] alpha"), server.run("tab mpldel AL", "[tab]"));
		// After a structure name, list comes first and then each option in a fixed order.
		assertEquals(List.of("[tab] list debug delete-on-uninstall transmitter autostart autostop autocompile notify"), server.run("tab mploption alpha ", "[tab]"));
	}

	@Test
	public void mplForwardsToSubcommand() throws Exception {
		server.start();
		server.run("mpl add a 1 2 3", "Structure a added.");
		server.run("mpl list", "a: a.mpl at 1 2 3");
	}

	@Test
	public void refusesWrongSendersAndArguments() throws Exception {
		server.start();
		server.run("mplnotify x", "\u00a7cOnly command blocks can execute that command!");
		assertEquals(List.of("Usage:", "/mpldel <name> [keep]"), server.run("mpldel", "/mpldel"));
		server.run("mpl add", "/mpl add <name> [file] [<x> <y> <z>]");
		// A console has to give coordinates; only a player may leave them out, as addsStructures
		// shows.
		server.run("mpladd a", "/mpladd <name>");
	}

	@Test
	public void refusesBadAdds() throws Exception {
		server.start();
		server.run("mpladd a 0 0 0", "added");
		// Names are compared ignoring case, so A clashes with the existing a.
		server.run("mpladd A 1 1 1", "Could not add the structure: The structure with the name A is allready defined.");
		server.run("mpladd b 0 x 0", "Could not add the structure: Invalid number!");
		server.run("mpladd b 0 0", "Usage:");
		// An unclosed quote leaves the words unparsed and gives the usage.
		server.run("mpladd b \"my file.mpl 1 2 3", "Usage:");
		server.run("mpladd b \" b.mpl\" 1 2 3", "Structure b added.");
	}

	@Test
	public void refusesBadOptions() throws Exception {
		server.start();
		server.run("mploption x debug on", "There is no structure named x.");
		server.run("mpladd x 0 0 0", "added");
		server.run("mploption x speed on", "Unknown option");
		server.run("mploption x debug maybe", "Invalid value");
	}

	@Test
	public void refusesBadCompilations() throws Exception {
		// x.mpl is in the data folder, outside scripts, and ../x.mpl is reported as not found
		// although the file exists.
		server.write("x.mpl", SCRIPT).write("scripts/bad.mpl", "install {\n  say hi\n}\n").start();
		server.run("mplcompile nothing", "There is no structure named nothing.");
		server.run("mpladd missing 0 0 0", "added");
		server.run("mplcompile missing", "MPL file not found");
		server.run("mpladd outside ../x.mpl 0 0 0", "added");
		server.run("mplcompile outside", "MPL file not found");
		server.run("mpladd bad 0 0 0", "added");
		// The compiler's exception is shown with the file name, the line and the unexpected text.
		server.run("mplcompile bad", "Compilation failed: de.adrodoc55.minecraft.mpl.compilation.CompilationFailedException: bad.mpl line 2: unexpected \"say hi\"");
	}

	@Test
	public void compilesWithOptions() throws Exception {
		server.write("scripts/demo.mpl", SCRIPT).start();
		server.run("mpladd demo 0 64 0", "added");
		for (String option : new String[] { "debug", "delete-on-uninstall", "autostart" })
			server.run("mploption demo " + option + " on", "enabled");
		List<String> lines = server.run("mplcompile demo", "compiled");
		// With debug on, the uninstaller moves from 0 65 0 to 0 64 2. Delete-on-uninstall adds a
		// /fill at 2 64 2, the end of the chain. Its relative box runs from x 0 to 2, y 64 and z 0
		// to 6.
		assertTrue(lines.contains("[server] setblock 0 64 2 minecraft:command_block 5 replace {Command:\"/say uninstall\"}"));
		assertTrue(lines.contains("[server] setblock 1 64 2 minecraft:chain_command_block 5 replace {auto:1,Command:\"/mplnotify demo\"}"));
		assertTrue(lines.contains("[server] setblock 2 64 2 minecraft:chain_command_block 5 replace {auto:1,Command:\"/fill ~-2 ~0 ~-2 ~0 ~0 ~4 air\"}"));
		// autostart switches the install block at the origin on with auto:1.
		assertTrue(lines.contains("[server] blockdata 0 64 0 {auto:1}"));

		// The config is replaced by this one key; with includeNotify false, the next compile has
		// no /mplnotify.
		server.write("config.yml", "includeNotify: false\n");
		server.run("mplreload config", "Config reloaded.");
		assertTrue(server.run("mplcompile demo", "compiled").stream().noneMatch(line -> line.contains("/mplnotify")));

		server.run("mploption demo debug off", "disabled");
		server.run("mploption demo transmitter on", "enabled");
		lines = server.run("mplcompile demo", "compiled");
		// With transmitter on and debug off, the [world] lines that are not AIR set stone at y 64
		// to 67. The redstone block then replaces the stone at the origin.
		assertEquals(List.of("[world] 0 64 0 STONE", "[world] 0 65 0 STONE", "[world] 0 66 0 STONE", "[world] 0 67 0 STONE", "[world] 0 64 0 REDSTONE_BLOCK"),
				starting(lines, "[world]").stream().filter(line -> !line.endsWith(" AIR")).collect(Collectors.toList()));
		server.stop();
		// Without debug, the uninstaller is back at 0 65 0.
		assertEquals(xyz(0, 65, 0), server.structures().get("demo").get("uninstallLocation"));
	}

	@Test
	public void forceWakesAWaitingCompilationThatBlocksOthers() throws Exception {
		server.write("scripts/demo.mpl", SCRIPT).start();
		server.run("mpladd demo 0 64 0", "added");
		server.run("mploption demo autostop on", "enabled");
		server.run("mplcompile demo", "compiled");
		// autostop makes this compile wait until the running structure reports that it has
		// stopped.
		server.run("mplcompile demo", "Stopping the structure");
		// While that compile waits, another compile of the same structure is refused, and so is a
		// reload.
		server.run("mplcompile demo", "This structure is already being compiled.");
		server.run("mplreload", "The structures cannot be reloaded while a compilation is running.");
		// force ends the wait without a notify, and the waiting compile then finishes.
		server.run("mplcompile demo force", "Structure stopped.");
		server.expect("Structure demo compiled in");
	}

	@Test
	public void translatesWithFallbacks() throws Exception {
		String english = Files.readString(Paths.get("src/main/resources/lang/en_US.yml"));
		// The English file is copied from the source tree with del.not_found removed.
		server.write("lang/en_US.yml", english.replace("  not_found: 'There is no structure named %s.'\n  deleted", "  deleted"));
		server.write("lang/fr_FR.yml", "add:\n  success: 'Structure %s ajoutée.'\n");
		// French defines only add.success, so other keys fall back to English, and a key missing
		// from both gives the red missing marker.
		server.write("config.yml", "language: fr_FR\n").start();
		server.run("mpladd a 0 0 0", "Structure a ajoutée.");
		server.run("mpldel x", "\u00a74Missing translation");
		server.run("mplreload structures", "Structures reloaded.");
		server.stop();
		Map<String, Map<String, Object>> en = new Yaml().load(server.read("lang/en_US.yml"));
		Map<String, Map<String, Object>> fr = new Yaml().load(server.read("lang/fr_FR.yml"));
		// On stop, the missing key is written into en_US.yml as the marker, and fr_FR.yml gets the
		// English text for the keys it lacked.
		assertEquals("\u00a74Missing translation", en.get("del").get("not_found"));
		assertEquals("Structures reloaded.", ((Map<?, ?>) fr.get("reload").get("success")).get("structures"));
	}

	@Test
	public void structuresSurviveARestart() throws Exception {
		server.write("scripts/demo.mpl", SCRIPT).start();
		server.run("mpladd demo 0 64 0", "added");
		server.run("mploption demo debug on", "enabled");
		server.run("mplcompile demo", "compiled");
		server.run("mpladd 1 0 0 0", "added");
		// The names 1 and a.b must come back as the string keys "1" and "a.b".
		server.run("mpladd a.b 0 0 0", "added");
		server.stop();
		Map<String, Map<String, Object>> saved = server.structures();
		assertEquals(Set.of("1", "a.b", "demo"), saved.keySet());
		// An entry without an origin is added to the file. The next start skips it, and the file
		// saved on stop must equal the earlier one.
		server.write("structures.yml", server.read("structures.yml") + "\nbroken:\n  mplfile: 'b.mpl'\n");
		server.start();
		server.stop();
		assertEquals(saved, server.structures());
		assertEquals(List.of("debug"), saved.get("demo").get("options"));
		assertEquals(xyz(0, 64, 2), saved.get("demo").get("uninstallLocation"));
	}
}
