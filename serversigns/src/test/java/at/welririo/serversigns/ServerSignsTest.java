/*
 * Each test starts from an empty plugins folder, captures stdout and stderr in one buffer, and
 * runs a GameServer on a daemon thread for the lobby entry, while lobby2 points at silentPort,
 * where nothing listens. start() boots the Server once so the plugin writes its defaults, then
 * stops it. It then writes both ports and any extra settings into config.yml and boots again. Time
 * moves only when a test calls the scheduler's tick() by hand, so every count of updates here is a
 * count of ticks.
 */
package at.welririo.serversigns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GameServer;

// Each job of the plugin, driven through the stand-in server as players would, against a game server on this machine.
class ServerSignsTest {

	static final File CONFIG = new File("plugins/ServerSigns/config.yml");
	static final File LOCATIONS = new File("plugins/ServerSigns/sign-location.yml");
	/**
	 * One write of the lobby sign at 1 64 1 in layout1 while the lobby is up; tests count the
	 * output lines that start with it to count updates.
	 */
	static final String LOBBY_SIGN = "[sign world:1:64:1] [LOBBY\u00a7r] | 7/20 | \u00a74Sometext | [\u00a72ONLINE\u00a7r\u00a7r]";

	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final PrintStream stdout = System.out, stderr = System.err;
	GameServer lobby;
	/**
	 * Taken from a ServerSocket that is closed again at once, so lobby2 points at a port with no
	 * listener and shows as offline.
	 */
	int silentPort;
	Server server;

	@BeforeEach
	void setUp() throws Exception {
		// Clears the config and sign locations left by a previous test; a missing folder is fine.
		delete(new File("plugins"));
		PrintStream capture = new PrintStream(out, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		lobby = new GameServer(0, 7, 20, "Lobby");
		Thread thread = new Thread(lobby);
		thread.setDaemon(true);
		thread.start();
		try (ServerSocket socket = new ServerSocket(0)) {
			silentPort = socket.getLocalPort();
		}
	}

	@AfterEach
	void tearDown() throws IOException {
		System.setOut(stdout);
		System.setErr(stderr);
		lobby.close();
	}

	// the first start writes the defaults; the servers are pointed at this machine, then the server starts again
	void start(Object... settings) throws Exception {
		server = new Server();
		server.load();
		server.console("stop");
		set(CONFIG, "servers.lobby.port", lobby.getPort(), "servers.lobby2.port", silentPort);
		set(CONFIG, settings);
		// Drops the first boot's output, so assertions see only the second start, including its
		// update check.
		out.reset();
		server = new Server();
		server.load();
		server.console("perm admin serversigns.*");
	}

	void sign(int x, String serverName, String layout) {
		// The console splits the line into at most six words and splits the sixth on pipes into
		// four sign lines: here [serversigns], the server, the layout and an empty fourth line.
		server.console("sign admin " + x + " 64 1 [serversigns]|" + serverName + "|" + layout + "|");
	}

	/**
	 * Sleeps before each tick, so millis sets the real spacing: tick(20, 100) puts ticks about 100
	 * ms apart, twice the 50 ms of 20 ticks a second.
	 */
	void tick(int ticks, long millis) throws InterruptedException {
		for (int i = 0; i < ticks; i++) {
			Thread.sleep(millis);
			server.getScheduler().tick();
		}
	}

	void tick(int ticks) throws InterruptedException {
		tick(ticks, 0);
	}

	String log() {
		return out.toString(StandardCharsets.UTF_8);
	}

	List<String> lines(String prefix) {
		List<String> lines = new ArrayList<String>();
		for (String line : log().split("\n")) {
			if (line.startsWith(prefix)) {
				lines.add(line);
			}
		}
		return lines;
	}

	void assertSaw(String text) {
		assertTrue(log().contains(text), "expected " + text + " in:\n" + log());
	}

	/**
	 * The signs list of sign-location.yml, which is empty when the file or key is missing.
	 */
	static List<String> stored() {
		return YamlConfiguration.loadConfiguration(LOCATIONS).getStringList("signs");
	}

	static void set(File file, Object... pathsAndValues) throws IOException {
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		for (int i = 0; i < pathsAndValues.length; i += 2) {
			yml.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
		}
		yml.save(file);
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		for (File inner : files == null ? new File[0] : files) {
			delete(inner);
		}
		file.delete();
	}

	@Test
	void firstStartWritesDefaultsAndKeepsAnExistingConfig() throws Exception {
		server = new Server();
		server.load();
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(CONFIG);
		for (String key : new String[] { "check-time", "enable-update-check", "monitor-tps",
				"update-sign-on-player-interact", "update-sign-on-player-interact-delay", "server-offline-message",
				"server-try-join-message", "server-join-message", "servers.lobby.ip", "servers.lobby.port",
				"servers.lobby.displayname", "servers.lobby2.ip", "servers.lobby2.port", "servers.lobby2.displayname",
				"layouts.layout1.line-1", "layouts.layout1.line-2", "layouts.layout1.line-3", "layouts.layout1.line-4",
				"layouts.layout1.status-on", "layouts.layout1.status-off", "layouts.layout1.bungee-join" }) {
			assertNotNull(cfg.get(key), key);
		}
		assertEquals(30, cfg.getInt("check-time"));

		// After a stop, the plugin must keep a value already in config.yml rather than write its
		// default 30 over it.
		server.console("stop");
		set(CONFIG, "check-time", 90);
		server = new Server();
		server.load();
		assertEquals(90, YamlConfiguration.loadConfiguration(CONFIG).getInt("check-time"));
	}

	@Test
	void createdSignIsStoredAndUpdatedAtOnce() throws Exception {
		start();
		server.console("perm alice serversigns.create");
		server.console("sign alice 1 64 1 [serversigns]|lobby|layout1|");
		assertEquals(Arrays.asList("world:1:64:1;lobby;layout1"), stored());
		// The first write lands on the next tick, not during the sign change.
		tick(1);
		assertSaw(LOBBY_SIGN);
	}

	@Test
	void createRefusesWithHintsAndIgnoresOthers() throws Exception {
		// Six tries. An empty or unknown server or layout each give admin one message, in this
		// order. bob lacks serversigns.create and [other] is no plugin sign, so both pass
		// silently, and none is stored.
		start();
		server.console("sign admin 1 64 1 [serversigns]||layout1|");
		server.console("sign admin 1 64 1 [serversigns]|nowhere|layout1|");
		server.console("sign admin 1 64 1 [serversigns]|lobby||");
		server.console("sign admin 1 64 1 [serversigns]|lobby|nowhere|");
		server.console("sign bob 1 64 1 [serversigns]|lobby|layout1|");
		server.console("sign admin 1 64 1 [other]|lobby|layout1|");
		assertEquals(Arrays.asList(
				"[to admin] \u00a76[ServerSigns] \u00a72HINT: \u00a7f2 Line - Servername",
				"[to admin] \u00a76[ServerSigns] \u00a742 Line - Servername not found",
				"[to admin] \u00a76[ServerSigns] \u00a72HINT: \u00a7f3 Line - Layout",
				"[to admin] \u00a76[ServerSigns] \u00a743 Line - Layout not found"), lines("[to "));
		assertEquals(Arrays.asList(), stored());
	}

	@Test
	void signsAreUpdatedEveryCheckTime() throws Exception {
		// a malformed entry fails each update, but not the next one
		set(LOCATIONS, "signs", Arrays.asList("world:1:64:1;lobby;layout1", "world:x:64:1;lobby;layout1"));
		start();
		server.console("sign bob 1 64 1 plain");
		// Runs ticks 1 to 229, just short of the first update; the next 32 cover ticks 230 to 261
		// and so both writes, on 231 and 261.
		tick(229);
		out.reset();
		// updates at ticks 230 and 260, each sign written on the tick after
		tick(32);
		assertEquals(2, lines(LOBBY_SIGN).size());
	}

	@Test
	void updateShowsOfflineLayoutsAndReportsBadLocations() throws Exception {
		set(LOCATIONS, "signs", Arrays.asList("nowhere:1:64:1;lobby;layout1", "world:9:64:1;lobby;layout1",
				"world:3:64:1;lobby2;dark"));
		start("layouts.dark.status-on", "&2ON", "layouts.dark.status-off", "&4OFF", "layouts.dark.offline-layout",
				"layout1");
		sign(1, "lobby", "layout1");
		sign(2, "lobby2", "layout1");
		// A plain sign at 3 64 1 gives the dark entry a block to write to. That sign shows
		// layout1's offline text, because the dark layout names layout1 as its offline-layout.
		server.console("sign bob 3 64 1 plain");
		out.reset();
		tick(231);
		assertSaw("[Error 001] SignLocationError: nowhere:1:64:1;lobby;layout1");
		assertSaw("[Error 002] SignLocationError: world:9:64:1;lobby;layout1");
		assertSaw(LOBBY_SIGN);
		// lobby2 points at silentPort, so its sign shows 0/0 and the offline status.
		assertSaw("[sign world:2:64:1] [LOBBY2\u00a7r] | 0/0 | \u00a74Sometext | [\u00a74OFFLINE\u00a7r\u00a7r]");
		assertSaw("[sign world:3:64:1] [LOBBY2\u00a7r] | 0/0 | \u00a74Sometext | [\u00a74OFFLINE\u00a7r\u00a7r]");
	}

	@Test
	void clickSendsThePlayerToAServerThatIsUp() throws Exception {
		// With bungee-join on, a click on a server that is up sends a BungeeCord Connect message
		// naming it; the lobby2 sign only answers that the server is offline.
		start("layouts.layout1.bungee-join", true);
		sign(1, "lobby", "layout1");
		sign(2, "lobby2", "layout1");
		server.console("click bob 1 64 1");
		server.console("click bob 2 64 1");
		assertEquals(Arrays.asList("[to bob] \u00a72Trying to connect to: LOBBY - 7/20",
				"[to bob] plugin message BungeeCord: Connect lobby", "[to bob] \u00a72Joining to: LOBBY",
				"[to bob] \u00a72This Server is \u00a74Offline! \u00a76(LOBBY2)"), lines("[to bob]"));
	}

	@Test
	void clickRefreshesAfterTheDelayAndSparesRemovers() throws Exception {
		start();
		sign(1, "lobby", "layout1");
		// Lets the write from sign creation pass before the reset; all of this runs well before
		// the periodic update at tick 230.
		tick(1);
		out.reset();
		server.console("click bob 1 64 1");
		// The refresh after a right click comes on the 41st tick, with nothing in the first 40.
		tick(40);
		assertEquals("", log());
		tick(1);
		assertEquals(Arrays.asList(LOBBY_SIGN), lines("[sign"));

		out.reset();
		// A left click, here by admin, who may remove signs, brings no refresh within the same 41
		// ticks.
		server.console("leftclick admin 1 64 1");
		tick(41);
		assertEquals("", log());
	}

	@Test
	void breakRemovesTheSignOnlyWithPermission() throws Exception {
		start();
		sign(1, "lobby", "layout1");
		server.console("sign bob 5 64 1 plain");
		// bob lacks serversigns.remove, so his break of the plugin sign is cancelled and its entry
		// kept, while his break of a plain sign goes through.
		server.console("break bob 1 64 1");
		assertSaw("[Server] bob may not break world:1:64:1");
		assertEquals(1, stored().size());
		server.console("break bob 5 64 1");
		assertSaw("[Server] bob broke world:5:64:1");

		server.console("perm carol serversigns.remove");
		server.console("break carol 1 64 1");
		assertSaw("[to carol] \u00a76[ServerSigns] \u00a72ServerSign \u00a74REMOVED \u00a72from list!");
		assertSaw("[Server] carol broke world:1:64:1");
		assertEquals(Arrays.asList(), stored());
	}

	@Test
	void reloadRestartsTheUpdaterAtTheNewPace() throws Exception {
		start();
		sign(1, "lobby", "layout1");
		tick(1);
		set(CONFIG, "check-time", 600);
		server.console("cmd console serversigns");
		assertEquals(Arrays.asList("[to console] Start Reloading configs!", "[to console] Finished Reloading configs!"),
				lines("[to "));
		out.reset();
		// At the old pace, with writes at 231, 261 and so on, these ticks would hold 26 writes;
		// two show the new pace took over.
		tick(1000);
		assertEquals(2, lines(LOBBY_SIGN).size());
	}

	@Test
	void reloadWithoutPermissionChangesNothing() throws Exception {
		start();
		sign(1, "lobby", "layout1");
		tick(1);
		set(CONFIG, "check-time", 600);
		out.reset();
		// bob has no permission, so he gets no message and the old pace stays: updates at 230, 260
		// and 290 give three writes within ticks 2 to 301.
		server.console("cmd bob serversigns");
		tick(300);
		assertEquals(Arrays.asList(), lines("[to "));
		assertEquals(3, lines(LOBBY_SIGN).size());
	}

	@Test
	void joiningPlayerRefreshesTheSigns() throws Exception {
		start();
		sign(1, "lobby", "layout1");
		tick(1);
		out.reset();
		server.console("join dave");
		tick(1);
		assertEquals(Arrays.asList(LOBBY_SIGN), lines("[sign"));
	}

	@Test
	void tpsWatchReportsBaseLagAndDoublesCheckTime() throws Exception {
		start();
		// 180 quick ticks and then 20 ticks 100 ms apart bring the Base Lag report. After 6010
		// more ticks, 20 ticks 200 ms apart double check-time from 30 to 60, which is saved to
		// config.yml.
		tick(180);
		tick(20, 100);
		assertSaw("[ServerSigns][Error 101] Base Lag detected");
		tick(6010);
		tick(20, 200);
		assertSaw("[ServerSigns][Error 102] Changed check-time to: 60");
		assertEquals(60, YamlConfiguration.loadConfiguration(CONFIG).getInt("check-time"));
	}

	@Test
	void tpsWatchDoublesCheckTimeAtMostTo6000() throws Exception {
		// Starting from check-time 3000, the doubling gives 6000, which is checked in config.yml;
		// no Error 101 is logged in this run.
		start("check-time", 3000);
		tick(9180);
		tick(20, 100);
		assertFalse(log().contains("[Error 101]"));
		assertSaw("[ServerSigns][Error 103] Changed check-time to: 6000");
		assertEquals(6000, YamlConfiguration.loadConfiguration(CONFIG).getInt("check-time"));
	}

	@Test
	void failedUpdateCheckStillEnables() throws Exception {
		// The update check fails here, yet the plugin still enables and answers its reload
		// command.
		start();
		assertSaw("[ServerSigns] Failed to check for updates on spigotmc.org");
		server.console("cmd console serversigns");
		assertSaw("Finished Reloading configs!");

		start("enable-update-check", false);
		assertFalse(log().contains("Checking for updates"));
	}

	@Test
	void disabledPluginTouchesNoSign() throws Exception {
		start();
		sign(1, "lobby", "layout1");
		tick(1);
		// stop only calls onDisable and the scheduler keeps ticking, so silence over 300 ticks,
		// past the update at tick 230, means the plugin cancels its own tasks.
		server.console("stop");
		out.reset();
		tick(300);
		assertEquals("", log());
	}
}
