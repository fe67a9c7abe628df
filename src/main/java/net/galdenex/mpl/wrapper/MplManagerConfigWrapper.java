package net.galdenex.mpl.wrapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingFormatArgumentException;

import net.galdenex.mpl.MplManager;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A class for managing all configuration access
 *
 */
public class MplManagerConfigWrapper {

    /**
     * The default language
     */
    private static final String DEFAULT_LANGUAGE = "en_US";

    /**
     * A message displayed if a translation could not be found
     */
    private static final String MISSING_TRANSLATION = ChatColor.DARK_RED + "Missing translation";

    /**
     * The plugin
     */
    private final MplManager plugin;

    /**
     * The selected language file
     */
    private File langFile;

    /**
     * The default language file
     */
    private final File defaultLangFile;

    /**
     * The selected language configuration
     */
    private FileConfiguration langConfig;

    /**
     * The configuration of the default language file
     */
    private final FileConfiguration defaultLangConfig;

    /**
     * A cache for the selected language
     */
    private Map<String, String> langCache;

    /**
     * A cache for the default language
     */
    private final Map<String, String> defaultLangCache;

    /**
     * The configured language
     */
    private String language;

    /**
     * Whether to add " - <notify>" when sending a message
     */
    private boolean includeNotify;

    /**
     * Creates a new MplManagerConfigWrapper
     *
     * <p>Also inits the configuration</p>
     *
     * @param plugin the plugin
     */
    public MplManagerConfigWrapper(MplManager plugin) {
        this.plugin = plugin;
        this.defaultLangFile = new File(plugin.langDir, DEFAULT_LANGUAGE + ".yml");
        // The default language file is loaded once and never reloaded, unlike the selected one in
        // readConfig.
        this.defaultLangConfig = YamlConfiguration.loadConfiguration(this.defaultLangFile);
        this.defaultLangCache = new HashMap<>();
        this.readConfig();
    }

    /**
     * Gets the global configuration object
     *
     * @return the global configuration object
     */
    public FileConfiguration getConfigurationObject() {
        return this.plugin.getConfig();
    }

    /**
     * Translates a languageKey
     *
     * <p>If the key isn't found it will be automatically added to the language
     * file and to the defaultLanguage with {@link #MISSING_TRANSLATION} as the
     * String to translate</p>
     *
     * @param key the String to translate
     * @return the translated String
     */
    private String getLanguageKey(String key) {
        String ret;
        try {
            // The selected-language cache is checked first so repeated lookups avoid the YAML
            // config.
            if (this.langCache.containsKey(key)) { // if translation is already cached
                ret = this.langCache.get(key);
            } else {
                if (this.langConfig.contains(key)) { // if translation is in selected language file
                    ret = this.langConfig.getString(key);
                } else {
                    // A key found in the default cache was already copied into the selected file
                    // earlier, so no new warning or save happens.
                    if (this.defaultLangCache.containsKey(key)) { // if translation is already cached
                        ret = this.defaultLangCache.get(key);
                    } else {
                        // log missing translation
                        this.plugin.logger.warning("Langaue key \"" + key + "\" not found in language file!");
                        if (this.defaultLangConfig.contains(key)) { // if translation is in default language file
                            ret = this.defaultLangConfig.getString(key);
                        } else {
                            // log missing default translation
                            this.plugin.logger.warning("Langaue key \"" + key + "\" not found in default language file!");
                            // The placeholder is written into the default file so the missing key
                            // shows up there for translators.
                            ret = MISSING_TRANSLATION;
                            this.defaultLangConfig.set(key, ret);
                            this.defaultLangConfig.save(this.defaultLangFile);
                        }
                        this.defaultLangCache.put(key, ret);
                    }
                    // Whatever was found is copied into the selected language file, so later
                    // reloads find it there directly.
                    this.langConfig.set(key, ret);
                    this.langConfig.save(this.langFile);
                }
                this.langCache.put(key, ret);
            }
        } catch (IOException e) { // when the translation should be stored in one of the files but saving fails
            e.printStackTrace();
            // A failed save leaves nothing cached for this key, so the next call tries again.
            ret = MISSING_TRANSLATION;
        }
        return ret;
    }

    /**
     * Loads all needed configuration values from the config file
     */
    private void readConfig() {
        // Saving first writes out the current in-memory config before its values are read and
        // defaults filled in.
        this.save();
        FileConfiguration config = this.getConfigurationObject();

        this.language = config.getString("language", MplManagerConfigWrapper.DEFAULT_LANGUAGE);
        // Writing back the value just read stores the default in the file when the key was absent.
        config.set("language", this.language);
        this.langFile = new File(this.plugin.langDir, this.language + ".yml");
        this.langConfig = YamlConfiguration.loadConfiguration(this.langFile);
        // A new cache is needed because the selected language may have changed on reload.
        this.langCache = new HashMap<>();

        this.includeNotify = config.getBoolean("includeNotify", true);
        config.set("includeNotify", this.includeNotify);

        this.save();
    }

    /**
     * Reloads the config
     */
    public void reload() {
        this.plugin.reloadConfig();
        // reloadConfig must run before readConfig, otherwise readConfig saves and rereads the old
        // in-memory values.
        this.readConfig();
    }

    /**
     * Saves the config
     */
    public void save() {
        this.plugin.saveConfig();
    }

    /**
     * Translates a languageKey
     *
     * @param key the String to translate
     * @param args the variable arguments in the message
     * @return the translated String
     */
    public String translate(String key, Object... args) {
        try {
            return String.format(this.getLanguageKey(key), args);
        } catch (MissingFormatArgumentException e) {
            this.plugin.logger.warning("MissingFormatArgumentException: \"" + e.getMessage() + "\" for key: \"" + key + '"');
            // Falls back to the raw unformatted text, so placeholders like %s appear verbatim
            // instead of failing the message.
            return this.getLanguageKey(key);
        }
    }

    /**
     * Gets the selected language
     *
     * @return the selected language
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * Whether to add " - [notify]" when sending a message
     *
     * @return whether to add " - [notify]" when sending a message
     */
    public boolean getIncludeNotify() {
        return this.includeNotify;
    }

}
