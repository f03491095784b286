package dev.jonas.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.class_167;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

/** Walking the roads is counted once a second, rewarded with advancements and kept in the world's saved data. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TravelTest {
	static final TestServer S = new TestServer();
	/** The built road near spawn whose first bridge lies nearest the origin, and that bridge's first step. */
	static final Roads.Edge E;
	static final int BRIDGE;
	static {
		Roads.Edge best = null;
		int at = -1;
		for (Roads.Edge e : Roads.net(S.overworld()).edgesNear(0, 0, 1))
			for (int k = 60; k < e.n; k++)
				if (e.live[k] && e.mode[k] == Roads.BRIDGE) {
					if (best == null || Math.hypot(e.x[k], e.z[k]) < Math.hypot(best.x[at], best.z[at])) { best = e; at = k; }
					break;
				}
		E = best;
		BRIDGE = at;
	}

	private static Travel.Log log() { return Travel.Book.of(S.player).logs.get(S.player.method_5667()); }

	private static class_167 progress(String path) {
		return S.player.method_14236().method_12882(S.server.method_3851().method_12896(VaskarRoads.id(path)));
	}

	/** Stands on the deck at step k (on top of the solid block under it) and ticks until Travel has looked there and counted. */
	private static Travel.Log look(int k) throws InterruptedException {
		assertTrue(E.live[k], "step " + k + " is built");
		int bx = (int) Math.floor(E.x[k]), bz = (int) Math.floor(E.z[k]), y = (int) Math.floor(E.s[k]) + 1;
		S.overworld().full(bx >> 4, bz >> 4);
		while (!S.overworld().method_8320(new class_2338(bx, y - 1, bz)).method_51366()) y--;
		S.player.teleport(S.overworld(), E.x[k], y, E.z[k]);
		assertTrue(S.player.method_24828());
		// done when a count came in and no new look was started in that tick
		for (int i = 0; i < 2000; i++) {
			Travel.Log was = log();
			S.tick();
			if (log() != was && S.player.field_6012 % 20 != 0) return log();
			Thread.sleep(1);
		}
		return fail("no look counted at step " + k);
	}

	private static double apart(int a, int b) { return Math.hypot(E.x[a] - E.x[b], E.z[a] - E.z[b]); }

	@Test
	@Order(1)
	void walkingARoadGrantsRootItsLandAndTheBridge() throws Exception {
		assertNotNull(E, "a road with a bridge near spawn");
		int start = BRIDGE - 60;
		String land = E.style[start].name().toLowerCase(Locale.ROOT);
		assertFalse(progress("road/root").method_740());
		assertFalse(progress("road/bridge").method_740());
		look(start);
		assertTrue(progress("road/root").method_740());
		assertTrue(progress("road/every_land").obtained().contains(land), land);
		assertFalse(progress("road/bridge").method_740());
		// on to the bridge, a look every 15 steps; each counts the flat distance from the last one
		double walked = log().walked();
		int k = start;
		while (E.mode[k] != Roads.BRIDGE) {
			int next = k + 15;
			walked += apart(k, next);
			assertEquals(walked, look(next).walked(), 1e-6);
			k = next;
		}
		assertTrue(progress("road/bridge").method_740());
		assertTrue(log().seen().containsAll(Set.of(land, "bridge")), log().seen().toString());
	}

	@Test
	@Order(2)
	void aTeleportAddsNothingAndAThousandBlocksMakeAJourneyman() throws Exception {
		int a = BRIDGE - 60, b = BRIDGE - 5;
		assertTrue(apart(a, b) > 40);
		look(b);
		double walked = look(a).walked();
		assertEquals(walked, look(b).walked(), 1e-9, "more than 40 blocks between looks is no walk");
		// back and forth until a thousand blocks are walked
		int k = b, dir = -1;
		while (log().walked() < 1000) {
			assertFalse(progress("road/journeyman").method_740());
			if (k - 25 < a) dir = 1;
			if (k + 25 > b) dir = -1;
			k += 25 * dir;
			look(k);
		}
		assertTrue(progress("road/journeyman").method_740());
		assertFalse(progress("road/wayfarer").method_740());
	}

	@Test
	@Order(3)
	void theBookIsSavedAndReadBackAndABadKeyIsSkipped() throws Exception {
		Travel.Log mine = log();
		assertNotNull(mine);
		S.server.save();
		assertTrue(Files.exists(S.dir.resolve("world/data/vaskar_roads_travel.dat")));
		// a restarted overworld on the same folder reads the book from the file
		class_3218 old = S.overworld();
		class_3218 fresh = new class_3218(S.server, class_1937.field_25179, old.method_8597(), TestServer.SEED, old.method_14178().method_12129(), S.dir.resolve("world/data"));
		Travel.Book read;
		try {
			S.server.worlds().put(class_1937.field_25179, fresh);
			read = Travel.Book.of(S.player);
		} finally {
			S.server.worlds().put(class_1937.field_25179, old);
		}
		assertTrue(read != Travel.Book.of(S.player));
		assertEquals(mine, read.logs.get(S.player.method_5667()));

		// a key that is no UUID is dropped, the others still load
		class_2487 tag = read.save(new class_2487(), null);
		tag.method_10566("not-a-uuid", tag.method_68568(S.player.method_5667().toString()).copy());
		Travel.Book back = Travel.Book.load(tag, null);
		assertEquals(java.util.Map.of(S.player.method_5667(), mine), back.logs);
	}
}
