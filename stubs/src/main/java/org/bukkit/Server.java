// Stand-in for the server, not a Minecraft server: it loads the one plug-in whose plugin.yml is on
// the class path and passes it the commands typed at the console or by players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.spigotmc.SpigotConfig;

public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = System.out::println;
	private JavaPlugin plugin;
	private Map<?, ?> commands;

	public Server(File folder) {
		this.folder = folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** Fills SpigotConfig from spigot.yml where there is one, then creates and enables the plug-in. */
	public JavaPlugin load() throws Exception {
		File spigot = new File(folder, "spigot.yml");
		SpigotConfig.config = spigot.isFile() ? FileConfiguration.load(spigot.toPath(), null) : null;
		if (SpigotConfig.config != null) {
			SpigotConfig.unknownCommandMessage = SpigotConfig.config.getString("messages.unknown-command");
		}
		FileConfiguration description;
		try (InputStream yaml = Server.class.getResourceAsStream("/plugin.yml")) {
			description = new FileConfiguration(new String(yaml.readAllBytes(), StandardCharsets.UTF_8), null);
		}
		commands = description.contains("commands") ? (Map<?, ?>) description.get("commands") : Map.of();
		plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(description.getString("name"), new File(folder, "plugins/" + description.getString("name")));
		Bukkit.setServer(this);
		plugin.onEnable();
		return plugin;
	}

	/** Runs one typed line; answers whether it went through, that is, no handler cancelled it. */
	public boolean dispatch(CommandSender sender, String line) {
		Event event = sender instanceof Player ? new PlayerCommandPreprocessEvent((Player) sender, line)
				: new ServerCommandEvent(line);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			System.out.println("Command cancelled: " + line);
			return false;
		}
		String[] words = line.trim().split("\\s+");
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		if (commands.containsKey(label.toLowerCase())) {
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
		} else {
			System.out.println("Command ran: " + line);
		}
		return true;
	}

	/**
	 * The working directory is the server's folder. Each line of standard input is typed at the
	 * console, or by player NAME when it reads "@NAME TEXT".
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
		Server server = new Server(new File("").getAbsoluteFile());
		JavaPlugin plugin = server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			int space = line.indexOf(' ');
			if (line.startsWith("@") && space > 1) {
				server.dispatch(new Player(line.substring(1, space)), line.substring(space + 1));
			} else {
				server.dispatch(server.console, line);
			}
		}
		plugin.onDisable();
	}
}
