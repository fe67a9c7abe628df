package net.galdenex.mpl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.galdenex.mpl.base.CommandExecutorBaseClass;
import net.galdenex.mpl.helper.MplManagerHelper;
import net.galdenex.mpl.helper.MplManagerJarUtils;
import net.galdenex.mpl.wrapper.CommandExecutionWrapper;
import net.galdenex.mpl.wrapper.FileWatcherThread;
import net.galdenex.mpl.wrapper.MplManagerConfigWrapper;
import net.galdenex.mpl.wrapper.Structure;

import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

/**
 * Plugin main class. The constructor allows only one live instance, and the static accessors below
 * reach state through that instance.
 */
public class MplManager extends JavaPlugin {
	/***************************************************************************
	 * Configuration
	 ***************************************************************************/
	
	public static final String MPL_VERSION = MplManagerJarUtils.getMPLversion();
	/**
	 * Set by the constructor and cleared in onDisable, so the static accessors throw a
	 * NullPointerException outside that window.
	 */
	private static MplManager instance = null;
	
	/** Map that will contain the names of all commands plus the class that handles the command execution */
	private HashMap<String, Class<? extends CommandExecutorBaseClass>> commandMap;
	
	/** thread that watches files for changes */
	public FileWatcherThread watcherThread;
	
	/** the configuration wrapper for this plugin */
	private MplManagerConfigWrapper configWrapper;
	
	/** reference to the logger object */
	public Logger logger = null;
	
	/** reference to the plugin's script folder */
	public File scriptDir;
	
	/** reference to the plugin's language folder */
	public File langDir;
	
	/***************************************************************************
	 * Constructor and APIs
	 ***************************************************************************/
	
	/** @return the configuration wrapper for this plugin */
	public static MplManagerConfigWrapper getConfigWrapper() {
		// Also null until onEnable has built the config wrapper, so callers must not run before
		// onEnable.
		return instance.configWrapper;
	}
	
	/** @return a translated String, if available */
	public static String translate(String key, Object... args) {
		return getConfigWrapper().translate(key, args);
	}
	
	/** instantiates the plugin -- this is managed and should only be called by the Bukkit API */
	public MplManager() {
		// A second construction throws, so a new instance can only be created after onDisable has
		// reset this field.
		if (instance == null)
			instance = this;
		else
			throw new IllegalStateException("There may only be one instance off this plugin at any given time");
	}
	
	/** @return the instance (= the main class) of this plugin */
	public static MplManager getInstance() {
		return instance;
	}
	
	/**
	 * Creates a new instance of the command executor for the given command.
	 *
	 * @param commandName the commandName that was used in the command
	 * @return a new instance of the corresponding command executor
	 */
	public CommandExecutorBaseClass getCommandInstance(String commandName) {
		try {
			// Only names registered by registerCommands are valid. An unknown name makes get
			// return null and throws a NullPointerException. newInstance needs an accessible
			// no-arg constructor.
			return commandMap.get(commandName).newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			logger.warning("A Exception occured while trying to create a new instance of the command executor of the \"" + commandName + "\" command:\n\n" + MplManagerHelper.getStackTrace(e));
			throw new RuntimeException("This exception is unexpected!", e);
		}
	}
	
	/** @return a Stream containing the names of all commands from this plugin */
	public Stream<String> getCommands() {
		return commandMap.keySet().stream();
	}
	
	/***************************************************************************
	 * Bukkit API methods
	 ***************************************************************************/
	
	@Override
	public void onDisable() {
		// The watcher is stopped and structures are saved before the fields are cleared, because
		// the static accessors stop working once instance is null. Without a watcher, onEnable
		// stopped before the structures were loaded, so the file is left as it is.
		if (watcherThread != null) {
			watcherThread.stopWatcher();
			Structure.saveStructures();
		}
		
		configWrapper = null;
		scriptDir = null;
		langDir = null;
		instance = null;
		commandMap = null;
		
		logger.info("Disabled!");
		// Nulled last because the line above still needs it.
		logger = null;
	}
	
	@Override
	public void onEnable() {
		// The logger was assigned in onLoad, which Bukkit calls before onEnable.
		logger.info("MPL-Version: v" + MPL_VERSION);
		
		if (!MplManagerJarUtils.SIGNED_JAR) {
			logger.warning("===========================================================================================================");
			logger.warning("********************************************* !!! WARNING !!! *********************************************");
			logger.warning("                                       This jar file is not signed!                                        ");
			logger.warning("                            All offical releases are signed! (Even dev builds)                             ");
			logger.warning("If this is NOT a custom build created by someone you TRUST, shut the server DOWN NOW and DELETE this plugin");
			logger.warning("        You can download a fresh version from http://dev.bukkit.org/bukkit-plugins/mplmanager/files        ");
			logger.warning("===========================================================================================================");
		}
		
		commandMap = new HashMap<>();
		
		// Commands are registered first, so a failed scan disables the plugin before any folders
		// are created.
		if (!registerCommands()) {
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		scriptDir = MplManagerHelper.createDirIfNotExists(new File(getDataFolder(), "scripts"));
		langDir = MplManagerHelper.createDirIfNotExists(new File(getDataFolder(), "lang"));
		
		try {
			// langDir must already exist, because the jar's lang resources are extracted into it.
			MplManagerJarUtils.extractFromJar("lang", langDir);
		} catch (IOException e) {
			logger.severe("A severe Exception occured! Plugin will disable...\n\n" + MplManagerHelper.getStackTrace(e));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		configWrapper = new MplManagerConfigWrapper(this);
		
		watcherThread = new FileWatcherThread(logger);
		
		try {
			Structure.loadStructures();
		} catch (RuntimeException e) {
			logger.severe("A severe Exception occured! Plugin will disable...\n\n" + MplManagerHelper.getStackTrace(e));
			watcherThread.stopWatcher();
			watcherThread = null;
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		// A metrics failure is only printed, and the plugin stays enabled.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		logger.info("Enabled!");
	}
	
	@Override
	public void onLoad() {
		// Must be assigned here because onEnable and registerCommands log before anything else.
		logger = getLogger(); // make sure to use getLogger() as soon as possible
		
		// The jar is verified before its libraries are loaded; onEnable only reads the resulting
		// SIGNED_JAR flag.
		MplManagerJarUtils.verifyJar();
		MplManagerJarUtils.loadLibs();
	}
	
	/***************************************************************************
	 * Private methods
	 ***************************************************************************/
	
	/**
	 * This method dynamically loads all the command executors into the commandMap, and registers the Bukkit command wrapper
	 *
	 * @return true if successful | false if a severe Exception occured -> plugin will have to be disabled
	 */
	private boolean registerCommands() {
		logger.fine("Registering command handler classes...");
		try {
			// create the command wrapper
			CommandExecutionWrapper commandWrapper = new CommandExecutionWrapper();
			commandWrapper.setPluginInstance(this);
			
			// Scans the running jar for classes in the ".command" subpackage of this class's
			// package, e.g. net.galdenex.mpl.command.
			for (Class<?> commandClass : MplManagerJarUtils.getClassesForPackage(MplManagerJarUtils.getRunningJar(), getClass().getPackage().getName() + ".command")) { // scan all command classes
				if (CommandExecutorBaseClass.class.isAssignableFrom(commandClass)) { // filter classes that dont extend CommandExecutorBaseClass
					// substring(7) strips "Command", e.g. "CommandMplAdd" becomes "mpladd". A
					// simple name shorter than 7 characters would throw.
					String command = commandClass.getSimpleName().substring(7).toLowerCase(); // as a naming convention, all command classes are named as "Command...", from which the lowercased rest is used as command
					
					// The cast is backed by the isAssignableFrom check above.
					commandMap.put(command, (Class<? extends CommandExecutorBaseClass>) commandClass);
					
					// getCommand returns null for commands not declared in plugin.yml, so every
					// command class needs a matching declaration. One wrapper handles both
					// execution and tab completion for all commands.
					getCommand(command).setExecutor(commandWrapper);
					getCommand(command).setTabCompleter(commandWrapper);
				}
			}
			
			return true;
		} catch (ClassNotFoundException | IOException e) {
			logger.severe("A severe Exception occured! Plugin will disable...\n\n" + MplManagerHelper.getStackTrace(e));
			return false;
		}
	}
}
