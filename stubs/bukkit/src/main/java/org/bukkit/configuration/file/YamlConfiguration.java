// Stand-in for the Bukkit API, which no registry here serves: only the members that the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** @return the file's values, or an empty configuration when it is missing or can't be read */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists())
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				Map<String, Object> values = new Yaml().load(reader);
				if (values != null)
					config.root = values;
			} catch (IOException | RuntimeException e) {
				// Bukkit logs this through its logger, where this stub prints it to standard
				// error.
				System.err.println("Cannot load " + file + ": " + e);
			}
		return config;
	}
}
