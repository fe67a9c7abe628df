// Stand-in for a Bukkit server, which no registry here serves: the host that loads the plug-in, with one world and a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads plugins/*.jar of the current folder, then runs each console line on the server thread:
 * "<command line>" as the console, "player@X,Y,Z <command line>" as an op player standing there,
 * "block@X,Y,Z <command line>" as a command block there, "tab <command line>" to print the
 * completions, and "stop" (or the end of input) to disable the plugins and exit.
 */
public class Server {
	private final World world = new World();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		Bukkit.server = server;
		server.runOnServerThread(() -> server.loadPlugins());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String command = line;
			server.runOnServerThread(() -> server.runLine(command));
		}
		server.runOnServerThread(() -> server.runLine("stop"));
	}

	private void runOnServerThread(Runnable task) {
		scheduler.scheduleSyncDelayedTask(null, task, 0);
	}

	private void loadPlugins() {
		try {
			File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
			for (File jar : jars == null ? new File[0] : jars) {
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
				JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
				plugin.init(this, (String) description.get("name"));
				plugin.onLoad();
				@SuppressWarnings("unchecked")
				Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
				// Only usage and permission are read from each declared command, so aliases in
				// plugin.yml are ignored, unlike Bukkit, which registers them too.
				declared.forEach((name, command) -> commands.put(name, new PluginCommand(name, plugin, command.get("usage"), command.get("permission"))));
				plugins.add(plugin);
			}
			plugins.forEach(plugin -> plugin.setEnabled(true));
		} catch (ReflectiveOperationException | IOException e) {
			e.printStackTrace();
		}
	}

	private void runLine(String line) {
		String[] words = line.split(" ", 2);
		if (line.equals("stop")) {
			plugins.forEach(plugin -> plugin.setEnabled(false));
			System.exit(0);
		} else if (words[0].equals("tab")) {
			String[] args = words[1].split(" ", -1);
			PluginCommand command = commands.get(args[0]);
			List<String> completions = command.getTabCompleter().onTabComplete(console, command, args[0], Arrays.copyOfRange(args, 1, args.length));
			System.out.println("[tab] " + String.join(" ", completions));
		} else if (words[0].startsWith("player@") || words[0].startsWith("block@")) {
			String[] xyz = words[0].substring(words[0].indexOf('@') + 1).split(",");
			Location location = new Location(world, Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
			dispatchCommand(words[0].startsWith("player@") ? new Player(location) : new BlockCommandSender() {
				@Override
				public void sendMessage(String message) {
					System.out.println("[block] " + message);
				}

				@Override
				public boolean hasPermission(String permission) {
					return true;
				}

				@Override
				public Block getBlock() {
					return location.getBlock();
				}
			}, words[1]);
		} else
			dispatchCommand(console, line);
	}

	/** Runs a plugin command, or prints the server's own command as "[server] <command line>". */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command != null)
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		System.out.println("[server] " + commandLine);
		Material type = words[0].equals("setblock") && words.length > 4 ? Material.byId(words[4]) : null;
		if (type != null)
			world.blocks.put(words[1] + " " + words[2] + " " + words[3], type);
		else if (words[0].equals("gamerule") && words.length > 2)
			world.gameRules.put(words[1], words[2]);
		return true;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public List<World> getWorlds() {
		return Collections.singletonList(world);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
