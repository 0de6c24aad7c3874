// Stand-in for Spigot's settings: filled by Server from spigot.yml; config stays null without one.
package org.spigotmc;

import org.bukkit.configuration.file.FileConfiguration;

public class SpigotConfig {
	public static FileConfiguration config;
	public static String unknownCommandMessage;
}
