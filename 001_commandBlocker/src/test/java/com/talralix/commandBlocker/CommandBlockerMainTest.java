/*
 * Drives the plug-in through the stub Server and checks which typed lines go through, since
 * dispatch answers false once a listener cancels a line. Each test writes the config.yml lines it
 * needs, or none, and then calls start, which builds a fresh Server with its own PluginManager, so
 * an earlier start stops seeing commands. Messages to Steve land in told.
 */
package com.talralix.commandBlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandBlockerMainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for every test, so told starts empty and keeps Steve's messages
	 * across restarts within one test.
	 */
	private final List<String> told = new ArrayList<>();
	private final Player steve = new Player("Steve") {
		public void sendMessage(String message) {
			told.add(message);
		}
	};
	private Server server;

	private File config() {
		return new File(folder.getRoot(), "plugins/CommandBlocker/config.yml");
	}

	/** Starts the plug-in on the folder, with a config.yml holding these lines where they are given. */
	private JavaPlugin start(String configLines) throws Exception {
		if (configLines != null) {
			config().getParentFile().mkdirs();
			Files.writeString(config().toPath(), configLines);
		}
		server = new Server(folder.getRoot());
		return server.load();
	}

	private boolean player(String line) {
		return server.dispatch(steve, line);
	}

	private boolean console(String line) {
		return server.dispatch(server.getConsoleSender(), line);
	}

	@Test
	public void enableOnAnEmptyFolderWritesConfigAndTheDefaultListsBlock() throws Exception {
		start(null);
		assertTrue(config().isFile());
		assertFalse(player("/op Steve"));
		assertTrue(player("/help"));
	}

	@Test
	public void playerCommandOnTheBothOrPlayerListIsCancelledWithTheConfiguredText() throws Exception {
		start("blocked_command_message: Nope\n");
		assertFalse(player("/plugins"));
		assertFalse(player("/op Steve"));
		assertTrue(player("/deop Steve"));
		// Alex holds the override permission, so his /op passes, and what he is told goes to
		// standard output, which leaves Steve's two refusals.
		assertTrue(server.dispatch(new Player("Alex", "cmdblock.override.all"), "/op Alex"));
		assertEquals(List.of("Nope", "Nope"), told);
	}

	@Test
	public void trueSendsTheUnknownCommandTextAndFalseSendsNothing() throws Exception {
		start(null);
		// No spigot.yml exists yet, so blocking /op answers with the red built-in text.
		player("/op Steve");
		Files.writeString(new File(folder.getRoot(), "spigot.yml").toPath(), "messages:\n  unknown-command: No such command\n");
		// This restart reads spigot.yml, and Server.load copies messages.unknown-command into
		// SpigotConfig, which gives the second text.
		start(null);
		player("/op Steve");
		start("blocked_command_message: false\n");
		player("/op Steve");
		assertEquals(List.of(ChatColor.RED + "Unknown command. Try /help for a list of commands", "No such command"), told);
	}

	@Test
	public void consoleCommandOnTheBothOrConsoleListIsCancelled() throws Exception {
		start(null);
		assertFalse(console("version"));
		assertFalse(console("deop Steve"));
		assertTrue(console("op Steve"));
	}

	@Test
	public void commandblockerAppliesAnEditedConfigAndAnswers() throws Exception {
		start(null);
		Files.writeString(config().toPath(), "player_disabled_command_list: [help]\n");
		// The edit does nothing until /commandblocker rereads the file; after that, help is
		// blocked and op, which is missing from the new list, passes.
		assertTrue(player("/commandblocker"));
		assertEquals(List.of("Command Blocker Config reloaded"), told);
		assertFalse(player("/help"));
		assertTrue(player("/op Steve"));
	}

	@Test
	public void debugLinesReachTheLogger() throws Exception {
		List<String> logged = new ArrayList<>();
		start("debug_messager: true\n").getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		player("/commandblocker");
		player("/help");
		server.dispatch(new Player("Alex", "cmdblock.override.all"), "/help");
		assertTrue(logged.contains("player command: /help"));
		// A single cmd: help line means that Alex's /help, let through by his override, logs none.
		assertEquals(1, Collections.frequency(logged, "cmd: help"));
	}

	@Test
	public void entriesMatchAsCaseInsensitivePrefixesWithOrWithoutSlashAndAfterANamespace() throws Exception {
		start("player_disabled_command_list: [Give, /tp]\n");
		// Entries compare without case as prefixes of the command word, so Give blocks GIVEALL,
		// and /tp still matches with its slash.
		assertFalse(player("/GIVEALL"));
		assertFalse(player("/tp Alex"));
		// The namespace up to the colon is dropped, which leaves give; in /say a:give only say is
		// compared.
		assertFalse(player("/minecraft:give Alex"));
		assertTrue(player("/say a:give"));
	}

	@Test
	public void aUseFlagSetFalseSwitchesItsListOff() throws Exception {
		start("use_player_list: false\n");
		// With the player list off, op passes, while plugins stays blocked by the list shared with
		// the console.
		assertTrue(player("/op Steve"));
		assertFalse(player("/plugins"));
	}
}
