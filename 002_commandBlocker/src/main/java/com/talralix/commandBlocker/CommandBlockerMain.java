/*
 * Blocks commands from players and the console by cancelling their events when the command, minus
 * a leading slash, starts with an entry from one of three configured lists. onEnable reads the
 * config into three static lists, and the two event handlers check them through isBlocked and
 * matchesEntry. A list left null is skipped. The reload command reruns onEnable, which rebuilds
 * the lists and the debug flag while the server runs.
 */
package com.talralix.commandBlocker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandBlockerMain extends JavaPlugin implements Listener {
	public CommandBlockerMain cbm = this;
	public CommandBlockerMain plugin = this;
	Boolean debug = false;

	/**
	 * All handlers share these lists. Null means the list is missing or its use_ toggle is off.
	 * Leading slashes are stripped from entries so they compare against slash-stripped commands.
	 */
	private static List<String> bothDisable = new ArrayList<String>();
	private static List<String> consoleDisable = new ArrayList<String>();
	private static List<String> playerDisable = new ArrayList<String>();

	public void onEnable() {
		saveDefaultConfig();
		reloadConfig();
		// onCommand calls onEnable again on reload, so earlier registrations are dropped first;
		// without this, each reload would add another copy of both handlers.
		HandlerList.unregisterAll((Listener) this);
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		getConfig().options().copyDefaults(true);
		// A config without this key is treated as outdated and replaced by the default one
		if (!getConfig().contains("debug_messages")) {
			try {
				Files.delete(new File(getDataFolder(), "config.yml").toPath());
				getLogger().info("Old Config successfully deleted!");
				saveDefaultConfig();
			} catch (Exception e) {
				getLogger().severe("Old Config could not be deleted. Please manually delete it so this plugin may correctly function.");
			}
		}
		if (getConfig().contains("debug_messages")) {
			debug = (getConfig().getBoolean("debug_messages"));
		}
		getLogger().warning("Debug logging is " + ((debug) ? "enabled" : "disabled") + ".");
		if (getConfig().contains("console_and_player_disabled_command_list")) {
			bothDisable = getConfig().getStringList("console_and_player_disabled_command_list");
			// set keeps the list size unchanged, so editing inside the for-each loop is allowed.
			// Because indexOf finds the first equal entry, a duplicated "/op" becomes "op" at
			// index 0 on one pass and at index 1 on the next.
			for (String s : bothDisable) {
				if (s.startsWith("/"))
					bothDisable.set(bothDisable.indexOf(s), s.replaceFirst("/", ""));
			}
		} else {
			getLogger().severe("Both blocker list is not found, invalid, or empty. It is being ignored.");
			bothDisable = null;
		}
		// A false toggle turns the list off even when it was read successfully.
		if (!getConfig().getBoolean("use_both_list"))
			bothDisable = null;
		if (getConfig().contains("console_disabled_command_list")) {
			consoleDisable = getConfig().getStringList("console_disabled_command_list");
			for (String s : consoleDisable) {
				if (s.startsWith("/"))
					consoleDisable.set(consoleDisable.indexOf(s), s.replaceFirst("/", ""));
			}
		} else {
			getLogger().severe("Console blocker list is not found, invalid, or empty. It is being ignored.");
			consoleDisable = null;
		}
		if (!getConfig().getBoolean("use_console_list"))
			consoleDisable = null;
		if (getConfig().contains("player_disabled_command_list")) {
			playerDisable = getConfig().getStringList("player_disabled_command_list");
			for (String s : playerDisable) {
				if (s.startsWith("/"))
					playerDisable.set(playerDisable.indexOf(s), s.replaceFirst("/", ""));
			}
		} else {
			getLogger().severe("Player blocker list is not found, invalid, or empty. It is being ignored.");
			playerDisable = null;
		}
		if (!getConfig().getBoolean("use_player_list"))
			playerDisable = null;
	}

	public void onDisable() {

	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("commandblocker")) {
			this.onEnable();

			if (sender instanceof Player) {
				sender.sendMessage("Command Blocker Config reloaded");
			} else {
				getLogger().info("Command Blocker Config reloaded");
			}
			return true;
		}

		return false;
	}

	/**
	 * ignoreCancelled skips player commands that another listener already cancelled.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
		debugLog("player command: " + e.getMessage());
		if (isBlocked(false, (e.getMessage().startsWith("/")) ? e.getMessage().replaceFirst("/", "") : e.getMessage()))
			e.setCancelled(true);
	}

	/**
	 * HIGHEST priority runs this handler after lower-priority listeners, so its cancel is applied
	 * late.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onConsoleCommand(ServerCommandEvent e) {
		debugLog("consle command: " + e.getCommand());
		if (isBlocked(true,
				(e.getCommand().startsWith("/")) ? e.getCommand().replaceFirst("/", "") : e.getCommand()))
			e.setCancelled(true);
	}

	/**
	 * The shared list applies to every sender, while the console and player lists apply only to
	 * their own sender type. The method returns true at the first matching entry.
	 */
	private Boolean isBlocked(Boolean isConsoleSender, String cmd) {
		debugLog("cmd: " + cmd);
		debugLog("isConsoleSender: " + isConsoleSender);
		if (bothDisable != null)
			for (String s : bothDisable) {
				debugLog(s);
				if (matchesEntry(cmd, s))
					return true;
			}
		else
			debugLog("bothDisable not found, disabled, or invalid.");
		if (isConsoleSender && consoleDisable != null) {
			for (String s : consoleDisable) {
				debugLog(s);
				if (matchesEntry(cmd, s))
					return true;
			}
		} else
			debugLog("bothDisable not found, disabled, or invalid.");
		if (!isConsoleSender && playerDisable != null)
			for (String s : playerDisable) {
				debugLog(s);
				if (matchesEntry(cmd, s))
					return true;
			}
		else
			debugLog("bothDisable not found, disabled, or invalid.");
		return false;
	}

	private static boolean matchesEntry(String cmd, String entry) {
		// This is a case-insensitive prefix test: entry "op" matches "OP Steve" and also "opx",
		// and an empty entry matches every command.
		if (cmd.regionMatches(true, 0, entry, 0, entry.length()))
			return true;
		int space = cmd.indexOf(' ');
		int colon = cmd.indexOf(':');
		// A colon before the first space marks a namespaced label. In "minecraft:op Steve" the
		// colon is at 9 and the space at 12, so "op Steve" is tested again. In "say a:b" the colon
		// comes after the space and is not stripped.
		if (colon > 0 && (space < 0 || colon < space)) {
			String bare = cmd.substring(colon + 1);
			return bare.regionMatches(true, 0, entry, 0, entry.length());
		}
		return false;
	}

	public void debugLog(String s) {
		// Debug lines are logged at severe level, and only when debug_messages is true.
		if (debug)
			this.getLogger().severe(s);
	}
}
