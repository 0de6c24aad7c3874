// Stand-in for the server's API: a YAML file read with SnakeYAML; a key missing from it answers
// with its default. A dotted path reads nested sections.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Object root;
	private final FileConfiguration defaults;
	private final Options options = new Options();

	public FileConfiguration(String yaml, FileConfiguration defaults) {
		this.root = new Yaml().load(yaml);
		this.defaults = defaults;
	}

	/** A missing file reads as empty. */
	public static FileConfiguration load(Path file, FileConfiguration defaults) throws IOException {
		return new FileConfiguration(Files.exists(file) ? Files.readString(file) : "", defaults);
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	public Options options() {
		return options;
	}

	public static class Options {
		private boolean copyDefaults;

		/**
		 * Here the flag is only stored; in Bukkit, true makes default values count as the config's
		 * own, so a later save writes them into the file.
		 */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}
