/*
 * Runs the MutualCombat plugin inside a StandInServer whose plugins folder is a JUnit temporary
 * directory. Each test drives joins, hits, deaths, quits and passing ticks, then checks messages,
 * glow colours, teams, bans and files. Each test calls start, with or without a settings.yml,
 * before any helper that reads server.plugin. startFight sets up Alice and Bob already fighting.
 * System.out is swapped for a buffer around every test so the plugin's log lines can be searched.
 * Expected texts come from the running plugin's locale through said, so assertions follow its
 * locale file rather than fixed wording.
 */
package me.view.mutualcombat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import me.view.mutualcombat.work.EntityDamageByEntity;
import me.view.mutualcombat.work.PlayerDeath;
import me.view.mutualcombat.work.PlayerLogin;
import me.view.mutualcombat.work.PlayerQuit;

import org.bukkit.BanEntry;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/**
 * The jobs of MutualCombat, each through the plugin as the stand-in server loads it.
 */
class MutualCombatTest {

	/**
	 * JUnit supplies a new empty directory for each test, so files the plugin writes under
	 * MutualCombat never carry over from another test.
	 */
	@TempDir
	Path plugins;

	/**
	 * Read with toString to find the lines the plugin printed while System.out pointed here.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Taken before any test replaces System.out, so restoreConsole can put the real stream back;
	 * JUnit runs the AfterEach even when a test fails.
	 */
	private final PrintStream systemOut = System.out;
	private StandInServer server;
	private StandInPlayer alice;
	private StandInPlayer bob;

	@BeforeEach
	void captureConsole() {
		// The true turns on autoflush, so printed lines reach the buffer before a test reads it.
		System.setOut(new PrintStream(console, true));
	}

	@AfterEach
	void restoreConsole() {
		System.setOut(systemOut);
	}

	// Writes the settings.yml the plugin finds in its data folder, then starts the server
	private void start(String settings) throws Exception {
		// The temporary directory starts empty, so the data folder has to be made before
		// settings.yml can be written into it, ahead of the plugin reading it on enable.
		Files.createDirectories(folder());
		Files.writeString(folder().resolve("settings.yml"), settings);
		start();
	}

	private void start() throws Exception {
		// Building the server loads and enables the plugin, as the first test shows by finding
		// en.yml at once. Each call makes a new server, so a stop followed by start gives a fresh
		// plugin that rereads the files.
		server = new StandInServer(plugins.toFile());
	}

	private Path folder() {
		return plugins.resolve("MutualCombat");
	}

	private MutualCombat plugin() {
		return (MutualCombat) server.plugin;
	}

	private String said(String key) {
		// The text a player is expected to receive for a key, as the running plugin renders it.
		return plugin().getLocale().getResponse(key, true);
	}

	private int duration() {
		// Tests pass exactly this many ticks so that they land on the moment the plugin's timer
		// falls due.
		return plugin().getSettings().getInteger("combat.duration_end");
	}

	private static String last(StandInPlayer player) {
		// Throws IndexOutOfBoundsException when the player has received no message.
		return player.messages.get(player.messages.size() - 1);
	}

	// The message with %players% as the two fighters, in either order
	private void assertSaidToBoth(String key, String message) {
		// These tests do not fix the order of the two names, so either join is accepted; the
		// actual message is the failure text.
		assertTrue(message.equals(said(key).replace("%players%", "Alice, Bob"))
				|| message.equals(said(key).replace("%players%", "Bob, Alice")), message);
	}

	// Starts the server with Alice and Bob in a fight, their messages cleared
	private void startFight() throws Exception {
		start();
		alice = server.join("Alice");
		bob = server.join("Bob");
		// Bob's hit on Alice makes the request and Alice's answer starts the fight under the
		// default required hits, as answeredRequestBeginsCombatAndRefusesOtherHits shows.
		server.hit("Bob", "Alice");
		server.hit("Alice", "Bob");
		// Cleared so the fight tests compare whole message lists from empty.
		alice.messages.clear();
		bob.messages.clear();
	}

	// 1. Enable

	@Test
	void enableWritesTheFilesRegistersListenersAndTeams() throws Exception {
		// Only the request glow is set here; BLUE coming back proves the setting is read, while
		// combatTeam's RED and friendly fire are the plugin's own choices.
		start("combat:\n  request_glow: BLUE\n");

		assertTrue(Files.exists(folder().resolve("en.yml")));
		assertTrue(console.toString().contains(plugin().getLocale().getResponse("enabled", false)));
		// Compared as sets, so the order of registration does not matter.
		assertEquals(Set.of(EntityDamageByEntity.class, PlayerQuit.class, PlayerDeath.class, PlayerLogin.class),
				server.listeners.stream().map(Object::getClass).collect(Collectors.toSet()));
		assertEquals(ChatColor.BLUE, server.getTeam("requestTeam").color);
		assertEquals(ChatColor.RED, server.getTeam("combatTeam").color);
		assertTrue(server.getTeam("requestTeam").friendlyFire && server.getTeam("combatTeam").friendlyFire);
	}

	// 2. Disable

	@Test
	void disableStopsEveryGlowAndUnregistersTheTeams() throws Exception {
		startFight();
		// Carol and Dave only reach a request, so disable has to clear the yellow request glow as
		// well as the red combat glow.
		List<StandInPlayer> players = List.of(alice, bob, server.join("Carol"), server.join("Dave"));
		server.hit("Dave", "Carol");

		server.stop();

		players.forEach(player -> assertNull(player.glow()));
		assertNull(server.getTeam("requestTeam"));
		assertNull(server.getTeam("combatTeam"));
		assertTrue(console.toString().contains(plugin().getLocale().getResponse("disabled", false)));
	}

	// 3. Upgrade

	@Test
	void upgradeAddsMissingKeysAndKeepsValues() throws Exception {
		Files.createDirectories(folder());
		// An old locale holding only a custom prefix; the upgrade must keep that prefix and add
		// keys such as start_combat.
		Files.writeString(folder().resolve("en.yml"), "version: 0.1\nprefix: '&a[Old] '\n");
		start("version: 0.1\ncombat:\n  enabled: false\n");

		YamlConfiguration settings = new YamlConfiguration();
		settings.load(folder().resolve("settings.yml").toFile());
		YamlConfiguration locale = new YamlConfiguration();
		locale.load(folder().resolve("en.yml").toFile());
		// Both files are expected to be stamped with the version from plugin.yml.
		String version = server.plugin.getDescription().getVersion();
		assertEquals(version, settings.getString("version"));
		assertFalse(settings.getBoolean("combat.enabled"));
		assertTrue(settings.contains("combat_log.ban.duration"));
		assertEquals(version, locale.getString("version"));
		assertEquals("&a[Old] ", locale.getString("prefix"));
		assertTrue(locale.contains("start_combat"));
		server.stop();

		// A locale that the jar lacks keeps its keys and takes the version
		Files.writeString(folder().resolve("de.yml"), "version: 0.1\nprefix: '&a[De] '\n");
		// The locale setting makes the plugin use the de.yml written above instead of en.yml.
		start("version: 0.1\nlocale: de\n");
		locale.load(folder().resolve("de.yml").toFile());
		assertEquals(version, locale.getString("version"));
		assertEquals("&a[De] ", locale.getString("prefix"));
		server.stop();

		// A file that cannot be read stays as it is
		String broken = "version: 0.1\nlocale: [en\n";
		// The unclosed bracket makes both files invalid YAML, so the byte-for-byte comparisons
		// below show neither was rewritten.
		Files.writeString(folder().resolve("en.yml"), broken);
		start(broken);
		assertEquals(broken, Files.readString(folder().resolve("settings.yml")));
		assertEquals(broken, Files.readString(folder().resolve("en.yml")));
	}

	// 4. Locale

	@Test
	void unsupportedLocaleFallsBackToEnglish() throws Exception {
		start("locale: xx\n");

		// The plugin's error goes to the console with an [Error] mark, and no file is created for
		// the unknown locale.
		assertTrue(console.toString().contains("[Error] " + plugin().getLocale().getResponse("locale_not_supported", false)));
		assertFalse(Files.exists(folder().resolve("xx.yml")));
		assertTrue(Files.exists(folder().resolve("en.yml")));
	}

	@Test
	void missingLocaleKeyIsLoggedAndSentEmpty() throws Exception {
		start();
		// Stopped so the en.yml written by the first start can be edited before the next start
		// reads it.
		server.stop();
		YamlConfiguration locale = new YamlConfiguration();
		locale.load(folder().resolve("en.yml").toFile());
		// Setting a key to null removes it; with start_combat and prefix both gone, Alice's
		// message comes out as exactly the empty string while Bob's request_combat still arrives.
		locale.set("start_combat", null);
		locale.set("prefix", null);
		locale.save(folder().resolve("en.yml").toFile());
		start();
		alice = server.join("Alice");
		bob = server.join("Bob");

		server.hit("Bob", "Alice");

		assertEquals(List.of(""), alice.messages);
		assertEquals(List.of(plugin().getLocale().getResponse("request_combat", false).replace("%player%", "Alice")), bob.messages);
		assertTrue(console.toString().contains("A locale error was encountered for the key: start_combat."));
	}

	// 5. Combat request

	@Test
	void firstHitRequestsCombatThatExpires() throws Exception {
		start();
		alice = server.join("Alice");
		bob = server.join("Bob");

		EntityDamageByEntityEvent hit = server.hit("Bob", "Alice");

		// The request hit goes through but its damage is set to 0, so the first hit hurts no one.
		assertFalse(hit.isCancelled());
		assertEquals(0, hit.getDamage());
		assertEquals(List.of(said("start_combat").replace("%player%", "Bob")), alice.messages);
		assertEquals(List.of(said("request_combat").replace("%player%", "Alice")), bob.messages);
		assertEquals(ChatColor.YELLOW, alice.glow());
		assertEquals(ChatColor.YELLOW, bob.glow());

		// With no answer within the full duration, the request expires, both players are told and
		// both glows are removed.
		server.pass(duration());

		assertEquals(said("expired_combat"), last(alice));
		assertEquals(said("expired_combat"), last(bob));
		assertNull(alice.glow());
		assertNull(bob.glow());
	}

	// 6. Mutual combat

	@Test
	void answeredRequestBeginsCombatAndRefusesOtherHits() throws Exception {
		start();
		alice = server.join("Alice");
		bob = server.join("Bob");
		StandInPlayer carol = server.join("Carol");
		server.hit("Bob", "Alice");

		// A second hit by the requester before any answer is refused with wait_hit; a hit by Alice
		// on a third player while her request is open is refused with wait_combat naming Carol.
		assertTrue(server.hit("Bob", "Alice").isCancelled());
		assertEquals(said("wait_hit"), last(bob));
		assertTrue(server.hit("Alice", "Carol").isCancelled());
		assertEquals(said("wait_combat").replace("%player%", "Carol"), last(alice));

		server.hit("Alice", "Bob");

		// in_combat is second to last because began_combat, sent to every player including Carol,
		// comes after it.
		assertSaidToBoth("in_combat", alice.messages.get(alice.messages.size() - 2));
		assertSaidToBoth("in_combat", bob.messages.get(bob.messages.size() - 2));
		assertSaidToBoth("began_combat", last(carol));
		assertEquals(last(carol), last(alice));
		assertEquals(last(carol), last(bob));
		assertEquals(ChatColor.RED, alice.glow());
		assertEquals(ChatColor.RED, bob.glow());
		assertNull(carol.glow());
		// Once the fight has begun, hits on an outsider are still refused with the same message.
		assertTrue(server.hit("Alice", "Carol").isCancelled());
		assertEquals(said("wait_combat").replace("%player%", "Carol"), last(alice));
	}

	@Test
	void combatWaitsForTheRequiredHitsOfBoth() throws Exception {
		// With two hits required of each, Alice's first answer counts with 0 damage and she stays
		// yellow, and her next hit is refused until Bob hits again, which here turns the glow red.
		start("combat:\n  required_mutual_hits: 2\n");
		alice = server.join("Alice");
		server.join("Bob");
		server.hit("Bob", "Alice");

		EntityDamageByEntityEvent answer = server.hit("Alice", "Bob");
		assertFalse(answer.isCancelled());
		assertEquals(0, answer.getDamage());
		assertEquals(ChatColor.YELLOW, alice.glow());
		assertTrue(server.hit("Alice", "Bob").isCancelled());
		assertEquals(said("wait_hit"), last(alice));

		server.hit("Bob", "Alice");

		assertEquals(ChatColor.RED, alice.glow());
	}

	// 7. Combat time

	@Test
	void fightEndsWhenTheFightersTimeRunsOut() throws Exception {
		startFight();

		// Both timers fall due on the same tick: the first to run ends the fight
		server.pass(duration());

		// Either timer may run first; the one that ran first sees only left_combat, the other is
		// first told that player left.
		StandInPlayer first = alice.messages.size() == 1 ? alice : bob;
		StandInPlayer other = first == alice ? bob : alice;
		assertEquals(List.of(said("left_combat")), first.messages);
		assertEquals(List.of(said("player_left").replace("%player%", first.getName()), said("left_combat")),
				other.messages);
		assertNull(alice.glow());
		assertNull(bob.glow());
	}

	@Test
	void eachHitRestartsTheHittersTime() throws Exception {
		startFight();
		// One tick before the end, the hit keeps its damage of 1, showing the fight is on, and
		// restarts only Alice's time; one more tick then ends Bob's original time.
		server.pass(duration() - 1);
		assertEquals(1, server.hit("Alice", "Bob").getDamage());

		server.pass(1);

		assertEquals(said("left_combat"), last(bob));
		assertEquals(List.of(said("player_left").replace("%player%", "Bob"), said("left_combat")), alice.messages);
		assertNull(alice.glow());
	}

	// 8. PvP off

	@Test
	void pvpOffCancelsEveryHit() throws Exception {
		// With combat disabled the hit is cancelled outright and no request, message or glow
		// follows.
		start("combat:\n  enabled: false\n");
		alice = server.join("Alice");
		bob = server.join("Bob");

		assertTrue(server.hit("Bob", "Alice").isCancelled());

		assertEquals(List.of(), alice.messages);
		assertEquals(List.of(), bob.messages);
		assertNull(alice.glow());
	}

	// 9. Death

	@Test
	void deathLeavesTheFight() throws Exception {
		startFight();

		// Bob is told that Alice died and then that he left combat, while Alice gets only
		// left_combat.
		server.die("Alice");

		assertEquals(List.of(said("left_combat")), alice.messages);
		assertEquals(List.of(said("player_died").replace("%player%", "Alice"), said("left_combat")), bob.messages);
		assertNull(alice.glow());
		assertNull(bob.glow());
	}

	// 10. Combat log

	@Test
	void quittingAFightBansButARequestDoesNot() throws Exception {
		startFight();
		server.join("Carol");
		server.join("Dave");
		server.hit("Dave", "Carol");

		// Carol only had a request open, so her quit leads to no ban.
		server.quit("Carol");
		assertNull(server.getBan("Carol"));

		// Taken just before the quit; with a duration of 60 seconds the expiry should be now plus
		// 60000 ms, and the 2000 ms delta absorbs the time the quit takes.
		long now = System.currentTimeMillis();
		server.quit("Alice");

		assertEquals(List.of(said("player_left").replace("%player%", "Alice"), said("left_combat")), bob.messages);
		BanEntry ban = server.getBan("Alice");
		int seconds = plugin().getSettings().getInteger("combat_log.ban.duration");
		assertEquals(now + seconds * 1000L, ban.getExpiration().getTime(), 2000.0);
		// The reason must hold the expiry as month-day-year with 24-hour time, and %nl% turned
		// into a real line break.
		String end = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(ban.getExpiration());
		assertEquals(said("combat_log_ban").replace("%date%", end).replace("%nl%", "\n"), ban.getReason());
	}

	// 11. Banned login

	@Test
	void bannedLoginShowsOnlyThePluginsReason() throws Exception {
		startFight();
		server.quit("Alice");
		// Eve's ban comes from outside the plugin, so her kick text keeps the server's usual
		// wording with her reason.
		server.addBan("Eve", "Griefing", null, null);

		assertNull(server.join("Alice"));
		assertNull(server.join("Eve"));

		// The trailing newline shows Alice's kick text is the plugin's reason alone, with nothing
		// added after it.
		assertTrue(console.toString().contains("Alice can't join: " + server.getBan("Alice").getReason() + "\n"));
		assertTrue(console.toString().contains("Eve can't join: You are banned from this server.\nReason: Griefing"));
	}
}
