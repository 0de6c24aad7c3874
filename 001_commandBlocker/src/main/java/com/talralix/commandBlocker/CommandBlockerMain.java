/*
 * Blocks commands sent by players or the console, using three lists from the plugin config.
 * onEnable loads the config into static fields: the debug flag, the blocked-command message and
 * the shared, console and player lists, and it registers the two event handlers. Each handler
 * strips a leading slash and asks isBlocked, which checks the shared list and then the list for
 * that sender type through commandMatches. The commandblocker command calls onEnable again to
 * reload everything. A list that is missing or switched off is set to null and skipped.
 */
package com.talralix.commandBlocker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.spigotmc.SpigotConfig;

public class CommandBlockerMain extends JavaPlugin implements Listener {

	public CommandBlockerMain cbm = this;
	public CommandBlockerMain plugin = this;
	
	private static Boolean debug = false;
	/**
	 * Starts as "false". After onEnable, null means a blocked player gets no message.
	 */
	private static String cmdBlockedMsg = "false";
	private static List<String> bothDisable = new ArrayList<String>();
	private static List<String> consoleDisable = new ArrayList<String>();
	private static List<String> playerDisable = new ArrayList<String>();
	private final static String currentDebugAlias = "debug_messager";

	public void onEnable() {
		// Reads the file from disk again, so a reload through onCommand picks up edits instead of
		// reusing the cached config.
		reloadConfig();
		File configFile = new File(this.getDataFolder(), "config.yml");
		if(!configFile.exists()){
			this.saveDefaultConfig();
		}
		// Removing this plugin's handlers before registering them means repeated onEnable calls
		// never leave duplicate handlers that would check each command several times.
		HandlerList.unregisterAll((Listener) this);
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		// A config without the debug key is from an older version and gets replaced
		if (this.getConfig().get(currentDebugAlias) == null) {
			try {
				Files.delete(configFile.toPath());
				getLogger().info("Old Config successfully deleted!");
				this.saveDefaultConfig();
			} catch (Exception e) {
				getLogger()
						.severe("Old Config could not be deleted. Please manually delete it so this plugin may correctly function.");
			}
		}

		if (this.getConfig().contains(currentDebugAlias)) {
			debug = this.getConfig().getBoolean(currentDebugAlias);
		}
		getLogger().warning(
				"Debug logging is " + (debug ? "enabled" : "disabled") + ".");

		if (this.getConfig().contains("blocked_command_message")) {
			cmdBlockedMsg = this.getConfig().getString("blocked_command_message");
		}

		// Any value containing "true" asks for the server's unknown-command text. Spigot's own
		// message is used when its config is loaded, and otherwise the next check supplies a red
		// default.
		if (cmdBlockedMsg.contains("true") && (SpigotConfig.config != null)) {
            cmdBlockedMsg = SpigotConfig.unknownCommandMessage;
		}

		if (cmdBlockedMsg.contains("true")) {
			cmdBlockedMsg = ChatColor.RED + "Unknown command. Try /help for a list of commands";
		}
		// Only the exact text "false" turns the message off. Any other text is sent to the player
		// unchanged.
		if ("false".equals(cmdBlockedMsg)) {
			cmdBlockedMsg = null;
		}

		if (this.getConfig().contains("console_and_player_disabled_command_list")) {
			bothDisable = this.getConfig().getStringList("console_and_player_disabled_command_list");

			// Entries such as "/op" are stored as "op", so they match commands whose slash the
			// handlers have already removed.
			for(String s : bothDisable ){
				if (s.startsWith("/")){
					bothDisable.set(bothDisable.indexOf(s),s.replaceFirst("/",""));
				}
			}
		} else {
			getLogger()
					.severe("Both blocker list is not found, invalid, or empty. It is being ignored.");
			bothDisable = null;
		}

		// getBoolean gives false for a missing key, so the shared list is used only when
		// use_both_list is present and true.
		if(!this.getConfig().getBoolean("use_both_list")){
			bothDisable = null;
		}

		if (this.getConfig().contains("console_disabled_command_list")) {
			consoleDisable = this.getConfig().getStringList("console_disabled_command_list");

			for(String s : consoleDisable ){
				if (s.startsWith("/")){
					consoleDisable.set(consoleDisable.indexOf(s),s.replaceFirst("/",""));
				}
			}
		} else {
			getLogger()
					.severe("Console blocker list is not found, invalid, or empty. It is being ignored.");
			consoleDisable = null;
		}

		if(!this.getConfig().getBoolean("use_console_list")){
			consoleDisable = null;
		}

		if (this.getConfig().contains("player_disabled_command_list")) {
			playerDisable = this.getConfig().getStringList("player_disabled_command_list");

			for(String s : playerDisable ){
				if (s.startsWith("/")){
					playerDisable.set(playerDisable.indexOf(s),s.replaceFirst("/",""));
				}
			}
		} else {
			getLogger()
					.severe("Player blocker list is not found, invalid, or empty. It is being ignored.");
			playerDisable = null;
		}

		if(!this.getConfig().getBoolean("use_player_list")){
			playerDisable = null;
		}
	}

	public void onDisable() {

	}

	public boolean onCommand(
			CommandSender sender,
			Command cmd,
			String label,
			String[] args) {
		// Reloading works by running the whole enable sequence again, so the fields, the message
		// and the listener registration are all rebuilt.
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
	 * With ignoreCancelled, commands already cancelled by another handler never reach this check.
	 */
	@EventHandler(ignoreCancelled=true)
	public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		String cmd;
		if(e.getMessage().startsWith("/")){
			cmd = e.getMessage().replaceFirst("/","");
		}else {
			cmd = e.getMessage();
		}
		// The per-command permission uses the whole text after the slash, arguments included. For
		// example, "/home set" checks "cmdblock.override.home set".
		if (p.hasPermission("cmdblock.override.all") ||
				p.hasPermission("cmdblock.override." + cmd)) {
			debugLog("player command: " + e.getMessage());
			return;
		}
		if (isBlocked(false, cmd)) {
			e.setCancelled(true);
			if (cmdBlockedMsg != null) {
				p.sendMessage(cmdBlockedMsg);
			}
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onConsoleCommand(ServerCommandEvent e) {
		debugLog("consle command: " + e.getCommand());
		String cmd;
		if(e.getCommand().startsWith("/")){
			cmd = e.getCommand().replaceFirst("/","");
		}else {
			cmd = e.getCommand();
		}
		if (isBlocked(true, cmd)){
			e.setCancelled(true);
		}
	}

	/**
	 * Returns true on the first entry that matches. The shared list applies to both sender types,
	 * the console list only when isConsoleSender is true, and the player list only when it is
	 * false.
	 */
	private Boolean isBlocked(Boolean isConsoleSender, String cmd){
		debugLog("cmd: " + cmd);
		debugLog("isConsoleSender: " + isConsoleSender);
		if (bothDisable != null) {
			for(String s : bothDisable){
				debugLog(s);
				if (commandMatches(cmd, s)){
					return true;
				}
			}
		}else{
			debugLog("bothDisable not found, disabled, or invalid.");
		}
		if (isConsoleSender && consoleDisable != null) {
			for(String s : consoleDisable){
				debugLog(s);
				if (commandMatches(cmd, s)){
					return true;
				}
			}
		}else{
		    debugLog("bothDisable not found, disabled, or invalid.");
		}
		if (!isConsoleSender && playerDisable != null) {
			for(String s : playerDisable){
				debugLog(s);
				if (commandMatches(cmd, s)){
					return true;
				}
			}
		}else{
		    debugLog("bothDisable not found, disabled, or invalid.");
		}
		return false;
	}

	/**
	 * Compares case-insensitively, treating each entry as a prefix. Entry "pl" matches "plugins",
	 * and also "bukkit:plugins": the colon in the first word is at index 6, and the text after it,
	 * "plugins", starts with "pl".
	 */
	private static boolean commandMatches(String cmd, String entry){
		String lowerCmd = cmd.toLowerCase(Locale.ROOT);
		String lowerEntry = entry.toLowerCase(Locale.ROOT);
		if (lowerCmd.startsWith(lowerEntry)){
			return true;
		}
		int space = lowerCmd.indexOf(' ');
		String label = space < 0 ? lowerCmd : lowerCmd.substring(0, space);
		int colon = label.indexOf(':');
		return colon >= 0 && lowerCmd.substring(colon + 1).startsWith(lowerEntry);
	}

	/**
	 * Messages appear only while debug_messager was true at the last load, and they are written at
	 * severe level.
	 */
	public void debugLog(String s){
		if (debug){
			getLogger().severe(s);
		}
	}

}
