/*
 * Runs each /roads subcommand and /roadmarks through one shared test server and checks the printed
 * lines and the numeric result each command returns. Most tests run from a fixed spot in the
 * overworld or the Nether and compare against coordinates known in that world, so the expected
 * places, points and counts hold only for that world. Commands that write files are wrapped so the
 * files are deleted afterwards, and the permission test restores operator status and System.out in
 * a finally block.
 */
package dev.jonas.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1937;
import net.minecraft.server.Main;

/** Each /roads subcommand and /roadmarks, typed as the console sends them, and who may use them. */
class CommandsTest {
	static final TestServer S = new TestServer();

	private static TestServer.Result run(String line) { return S.run(S.overworld(), 0.5, 80, 0.5, line); }

	private static TestServer.Result nether(String line) { return S.run(S.world(class_1937.field_25180), 0.5, 70, 0.5, line); }

	@Test
	void placesListsCellsWithPlacesCrossroadsAndHighways() {
		var r = run("roads places 3");
		assertTrue(r.lines().contains("[-1,-1] crossroads at -232 79 -136, 3 roads, highway"), r.text());
		assertTrue(r.lines().contains("[0,-1] minecraft:village_savanna at 327 87 -184, 2 roads, highway"), r.text());
		// The result equals the printed line count, so places prints exactly one line per listed
		// cell.
		assertEquals(r.lines().size(), r.value());
	}

	@Test
	void whyExplainsEachSpanOfACell() {
		var r = run("roads why -1 -1");
		assertEquals(1, r.value());
		// A result of 1 and every line starting "to [" mean why prints only span lines, at least
		// three for this cell.
		assertTrue(r.lines().size() >= 3 && r.lines().stream().allMatch(l -> l.startsWith("to [")), r.text());
		assertTrue(r.lines().contains("to [0,-1] place wanted kept BUILT"), r.text());
	}

	@Test
	void routeGivesThePointsBetweenTwoPlacesOrNone() {
		var r = run("roads route -232 79 -136 327 87 -184");
		// The result is the point count, and the list starts at the first place given,
		// -232,79,-136.
		assertEquals(45, r.value());
		assertTrue(r.text().startsWith("45 points: -232,79,-136 -220,77,-133 "), r.text());
		// Points about 7000 blocks apart with no road between them give the message and a result
		// of 0.
		r = run("roads route 0 70 0 5000 70 5000");
		assertEquals(List.of("No road between them"), r.lines());
		assertEquals(0, r.value());
	}

	@Test
	void findListsBridgesTunnelsRestSpotsAndMouths() {
		var r = run("roads find bridge");
		assertTrue(r.text().startsWith(r.value() + " found: ") && r.value() > 0 && r.text().contains(" -35,65,-98"), r.text());
		r = run("roads find tunnel");
		assertTrue(r.text().startsWith(r.value() + " found: ") && r.value() > 0 && r.text().contains(" -228,79,346"), r.text());
		r = run("roads find rest");
		assertTrue(r.text().startsWith(r.value() + " found: ") && r.value() > 0, r.text());
		r = run("roads find mouth");
		// Each mouth is printed as x,y,z,yaw; the pattern allows a minus sign on x, z and yaw but
		// not on y.
		assertTrue(r.text().matches("tunnel mouths \\(x y z yaw\\):( -?\\d+,\\d+,-?\\d+,-?\\d+)+"), r.text());
	}

	@Test
	void atTellsTheNearestRoadPoint() {
		var r = run("roads at -13 71 -98");
		assertEquals(1, r.value());
		assertTrue(r.text().startsWith("road point ") && r.text().contains("mode 0 live true style FOREST; floor "), r.text());
	}

	@Test
	void underNamesTheRoadOnlyAtItsHeight() {
		// The same column answers differently by height: forest at 71, bridge at 66, and nothing
		// at 90, with result 0.
		assertEquals(new TestServer.Result(List.of("forest"), 1), run("roads under -13 71 -98"));
		assertEquals(new TestServer.Result(List.of("bridge"), 1), run("roads under -35 66 -98"));
		assertEquals(new TestServer.Result(List.of("no road"), 0), run("roads under -13 90 -98"));
	}

	@Test
	void dumpWritesTheNearbyRoadsToACsv() throws Exception {
		// The dump goes to roads-dump.csv in the working directory; the finally block deletes it
		// so no later run finds an old file.
		Path csv = Path.of("roads-dump.csv");
		try {
			var r = run("roads dump -13 71 -98");
			assertTrue(r.value() > 0);
			assertEquals(List.of(r.value() + " roads written to roads-dump.csv"), r.lines());
			List<String> rows = Files.readAllLines(csv);
			assertEquals("edge,k,x,z,s,mode,live,hw", rows.get(0));
			assertTrue(rows.get(1).startsWith("0,0,"), rows.get(1));
			// The first column counts edges from 0, so the last row's index of value minus 1 shows
			// the result is the number of edges written.
			assertTrue(rows.get(rows.size() - 1).startsWith((r.value() - 1) + ","), rows.get(rows.size() - 1));
		} finally {
			Files.deleteIfExists(csv);
		}
	}

	@Test
	void statsCountsChunksUntilReset() {
		var r = run("roads stats");
		assertTrue(r.text().matches("[1-9]\\d* chunks asked, .*"), r.text());
		// Reset prints nothing but still returns 1.
		assertEquals(new TestServer.Result(List.of(), 1), run("roads stats reset"));
		assertTrue(run("roads stats").text().startsWith("0 chunks asked, 0 with road: 0.00 ms"));
		// Block -13,-98 lies in chunk -1,-7 (-13 >> 4 = -1, -98 >> 4 = -7), so loading that chunk
		// is the only thing counted after the reset.
		S.overworld().full(-1, -7); // a fresh chunk the road at -13 -98 crosses
		r = run("roads stats");
		assertEquals(1, r.value());
		assertTrue(r.text().startsWith("1 chunks asked, 1 with road: "), r.text());
	}

	@Test
	void netherListsPlacesAndWaysAndWritesThem() throws Exception {
		Path txt = Path.of("nether_ways.txt");
		try {
			var r = nether("roads nether 800");
			long ways = r.lines().stream().filter(l -> l.startsWith("way ")).count();
			assertTrue(ways > 0 && ways == r.value(), r.text());
			assertTrue(r.lines().contains("place minecraft:bastion_remnant -264 -120 ground 52"), r.text());
			assertTrue(r.lines().contains("way -264,-120 -> 184,-248 len 424 road 321 bridge 21 tunnel 34 causeway 48 mid -53 34 -231"), r.text());
			List<String> rows = Files.readAllLines(txt);
			// Ways are numbered from 0, so the last row starts with the way count minus 1.
			assertTrue(rows.get(0).startsWith("0 0 ") && rows.get(rows.size() - 1).startsWith((ways - 1) + " "), rows.get(0));
			// Asked from the overworld, the same command finds no ways and returns 0.
			assertEquals(new TestServer.Result(List.of("No Nether ways here"), 0), run("roads nether"));
		} finally {
			Files.deleteIfExists(txt);
		}
	}

	@Test
	void netheratExplainsTheWayAtAPoint() {
		var r = nether("roads netherat -52 -230");
		assertEquals(1, r.value());
		assertTrue(r.text().startsWith("1 ways near; way -264,-120->184,-248 k ") && r.text().endsWith(" mode 0 inPlace false"), r.text());
		assertEquals(List.of("0 ways near, none at 0 0"), nether("roads netherat 0 0").lines());
	}

	@Test
	void roadmarksAnswersOnALaterTickWithWaypoints() throws Exception {
		var r = run("roadmarks");
		assertEquals(1, r.value());
		assertEquals(List.of("Looking for places and crossroads near..."), r.lines());
		// Roadmarks answers on later ticks, so the server is ticked every 50 ms, for at most 200
		// ticks, until a second line appears.
		for (int t = 0; t < 200 && r.lines().size() == 1; t++) {
			Thread.sleep(50);
			S.tick();
		}
		assertTrue(r.lines().contains("Crossroads  [name:\"Crossroads\", x:-232, y:79, z:-136, dim:minecraft:overworld]  "
			+ "xaero-waypoint:Crossroads:C:-232:79:-136:6:false:0:Internal-overworld-waypoints"), r.text());
		assertTrue(r.lines().contains("Village Savanna  [name:\"Village Savanna\", x:327, y:87, z:-184, dim:minecraft:overworld]  "
			+ "xaero-waypoint:Village Savanna:V:327:87:-184:10:false:0:Internal-overworld-waypoints"), r.text());
	}

	@Test
	void badArgumentsAndNonOperatorsAreRefused() {
		// Argument checks: places allows at most 6, and nether needs at least 16.
		assertEquals(new TestServer.Result(List.of("Integer must not be more than 6, found 9", "...ds places 9<--[HERE]"), 0), run("roads places 9"));
		assertEquals("Integer must not be less than 16, found 15", nether("roads nether 15").lines().get(0));
		// from the console: deop Player, then /roads is unknown to them while /roadmarks still runs
		PrintStream out = System.out;
		var buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Main.command(S.server, S.player, S.dir, "deop Player");
			Main.command(S.server, S.player, S.dir, "roads stats");
			Main.command(S.server, S.player, S.dir, "roadmarks");
		} finally {
			// Player is made operator again even if a command throws, so the other tests keep
			// their rights.
			Main.command(S.server, S.player, S.dir, "op Player");
			System.setOut(out);
		}
		// After deop, /roads is an unknown command while /roadmarks still answers.
		assertEquals(List.of("Made Player no longer a server operator", "Unknown or incomplete command, see below for error",
			"roads stats<--[HERE]", "Looking for places and crossroads near...", "Made Player a server operator"), buf.toString().lines().toList());
	}
}
