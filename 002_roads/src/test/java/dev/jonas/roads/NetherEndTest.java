package dev.jonas.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7924;

/** Nether ways between connected places, End roads over void, roads in dimensions named in the config. */
class NetherEndTest {
	static final TestServer S = new TestServer();

	static class_3218 nether() { return S.world(class_1937.field_25180); }

	static class_3218 end() { return S.world(class_1937.field_25181); }

	static class_2680 at(class_3218 w, int x, int y, int z) { return w.method_8320(new class_2338(x, y, z)); }

	static boolean is(class_2680 s, class_2680... any) {
		for (class_2680 a : any) if (s.method_26204() == a.method_26204()) return true;
		return false;
	}

	static boolean solid(class_2680 s) { return !s.method_26215() && s.method_26227().method_15769(); }

	/** Whether the column of way sample k shows the profile of its mode. */
	static boolean profile(class_3218 w, NetherRoads.Way way, int k) {
		int x = (int) Math.floor(way.x[k]), z = (int) Math.floor(way.z[k]), hs = Math.round(way.s[k] * 2), y = hs >> 1;
		var deck = at(w, x, y - 1, z);
		if (!is(deck, NetherRoadFeature.BRICKS, NetherRoadFeature.CRACKED, NetherRoadFeature.POLISHED, NetherRoadFeature.GILDED)) return false;
		for (int h = (hs & 1) == 1 ? y + 1 : y; h <= y + 3; h++) if (!at(w, x, h, z).method_26215()) return false;
		var under = at(w, x, y - 2, z);
		return switch (way.mode[k]) {
			case NetherRoads.ROAD -> solid(under);
			case NetherRoads.TUNNEL -> solid(under) && (solid(at(w, x, y + 4, z)) || solid(at(w, x, y + 5, z)));
			case NetherRoads.BRIDGE -> is(under, NetherRoadFeature.BRICKS, NetherRoadFeature.KERB, NetherRoadFeature.CRACKED);
			default -> { // causeway: filled from under the deck down to lava-free ground
				int h = y - 2;
				while (is(at(w, x, h, z), NetherRoadFeature.SMOOTH)) h--;
				yield h < y - 2 && solid(at(w, x, h, z));
			}
		};
	}

	@Test
	void netherWayIsListedAndLaidWithItsModes() throws Exception {
		S.reload("[general]", "netherWays = true");
		boolean dumped = Files.exists(Path.of("nether_ways.txt"));
		var r = S.run(nether(), 0, 70, 0, "roads nether 800");
		if (!dumped) Files.deleteIfExists(Path.of("nether_ways.txt"));
		NetherRoads.Net net = NetherRoads.net(nether());
		List<NetherRoads.Way> ways = new ArrayList<>(net.waysAround(0, 0, 800));
		ways.sort(java.util.Comparator.comparingLong((NetherRoads.Way w) -> w.a.key()).thenComparingLong(w -> w.b.key()));
		assertEquals(ways.size(), r.value(), r.text());
		// every place listed is a fortress or bastion the world starts in that chunk
		for (NetherRoads.Node n : net.nodesWithin(0, 0, 800)) {
			assertTrue(r.text().contains("place " + n.id() + " " + n.x() + " " + n.z()), n.toString());
			var starts = nether().terrain(n.x() >> 4, n.z() >> 4).starts().keySet().stream()
				.map(s -> S.server.registries().method_30530(class_7924.field_41246).method_10221(s)).toList();
			assertTrue(starts.contains(n.id()) && Set.of("minecraft:fortress", "minecraft:bastion_remnant").contains(n.id().toString()), n + " " + starts);
		}
		// a way with all four modes, generated along its length
		NetherRoads.Way way = ways.stream().filter(w -> {
			int[] c = new int[4];
			for (byte m : w.mode) c[m]++;
			return c[0] > 0 && c[1] > 0 && c[2] > 0 && c[3] > 0;
		}).findFirst().orElseThrow();
		assertTrue(r.text().contains("way " + way.a.x() + "," + way.a.z() + " -> " + way.b.x() + "," + way.b.z() + " len " + way.n), r.text());
		Set<class_1923> chunks = new LinkedHashSet<>();
		for (int k = 0; k < way.n; k++) chunks.add(new class_1923((int) Math.floor(way.x[k]) >> 4, (int) Math.floor(way.z[k]) >> 4));
		for (class_1923 c : chunks) nether().full(c.field_9181, c.field_9180);
		int[] seen = new int[4], ok = new int[4];
		for (int k = 0; k < way.n; k++) {
			// away from the places' own ground
			if (Roads.dist(way.x[k], way.z[k], way.a.x(), way.a.z()) < 60 || Roads.dist(way.x[k], way.z[k], way.b.x(), way.b.z()) < 60) continue;
			seen[way.mode[k]]++;
			if (profile(nether(), way, k)) ok[way.mode[k]]++;
		}
		for (int m = 0; m < 4; m++)
			assertTrue(seen[m] > 0 && ok[m] >= seen[m] * .85, "mode " + m + ": " + ok[m] + " of " + seen[m] + " columns laid so");
	}

	@Test
	void netherWaysKeepTheirRules() {
		S.reload("[general]", "netherWays = true");
		NetherRoads.Net net = NetherRoads.net(nether());
		List<NetherRoads.Way> ways = net.waysAround(0, 0, 800);
		assertTrue(ways.size() >= 5);
		int[] fit = new int[4], all = new int[4];
		for (NetherRoads.Way w : ways) {
			String id = w.a.x() + "," + w.a.z() + "->" + w.b.x() + "," + w.b.z();
			// walkable: half a block a step at most, on half blocks; never entering a place
			for (int k = 0; k < w.n; k++) {
				assertEquals(0, w.s[k] * 2 % 1, id);
				if (k > 0) assertTrue(Math.abs(w.s[k] - w.s[k - 1]) <= .5f, id + " step " + k);
				for (NetherRoads.Node o : net.nodesWithin(w.x[k], w.z[k], 200))
					assertTrue(Roads.dist(w.x[k], w.z[k], o.x(), o.z()) >= o.avoid() - 2, id + " enters " + o);
			}
			// the modes follow the rock: ground under roads and tunnels, a roof over tunnels, lava under causeways
			for (int k = 0; k < w.n; k++) {
				NetherRoads.Col c = net.column((int) Math.floor(w.x[k]), (int) Math.floor(w.z[k]));
				int y = (int) Math.floor(w.s[k]);
				boolean under = c.solid(y - 1) || c.solid(y - 2), lava = c.lava(y - 2) || c.lava(y - 3) || c.lava(y - 4) || c.lava(y - 5);
				byte m = w.mode[k];
				if (m == NetherRoads.ROAD || m == NetherRoads.TUNNEL) assertTrue(under, id + " " + k);
				if (m == NetherRoads.TUNNEL) assertTrue(c.solid(y + 4) || c.solid(y + 5), id + " " + k);
				fit[m] += m == NetherRoads.CAUSEWAY ? lava && !under ? 1 : 0 : m == NetherRoads.BRIDGE ? !lava && !under ? 1 : 0 : 1;
				all[m]++;
			}
			// no tunnel mouth at an end, no causeway run shorter than eight
			for (int k = 0; k < 3; k++) assertTrue(w.mode[k] != NetherRoads.TUNNEL && w.mode[w.n - 1 - k] != NetherRoads.TUNNEL, id);
			for (int k = 0; k < w.n; ) {
				int m = k;
				while (m < w.n && w.mode[m] == w.mode[k]) m++;
				if (w.mode[k] == NetherRoads.CAUSEWAY) assertTrue(m - k >= 8, id + " causeway " + k + ".." + m);
				k = m;
			}
			// a player standing beside the centre line at the way's southmost sample is on it
			int south = 0;
			for (int k = 1; k < w.n; k++) if (w.z[k] < w.z[south]) south = k;
			assertNotNull(Travel.kind(nether(), w.x[south], w.s[south], w.z[south] - w.hw[south]), id + " beside " + w.x[south] + " " + w.s[south] + " " + w.z[south] + " hw " + w.hw[south]);
			// a bastion end keeps the bastion's height
			if (w.a.id().toString().equals("minecraft:bastion_remnant")) assertEquals(w.a.ground(), w.s[0], id);
			if (w.b.id().toString().equals("minecraft:bastion_remnant")) assertEquals(w.b.ground(), w.s[w.n - 1], id);
		}
		for (int m = 0; m < 4; m++) assertTrue(fit[m] >= all[m] * .8, "mode " + m + ": " + fit[m] + " of " + all[m] + " over fitting rock");
		// off by the switch, or in another level, there are none
		var r = S.run(S.overworld(), 0, 80, 0, "roads nether");
		assertEquals("No Nether ways here", r.text());
		assertEquals(0, r.value());
		S.reload("[general]", "netherWays = false");
		assertNull(NetherRoads.net(nether()));
		assertEquals(0, S.run(nether(), 0, 70, 0, "roads nether").value());
	}

	/** The middle steps of the live void runs of the End's roads around x 1100, z -500, west to east. */
	static List<float[]> voidSteps(Roads.Net net) {
		List<float[]> out = new ArrayList<>();
		int bottom = net.level.method_31607();
		for (Roads.Edge e : net.edgesNear(net.cell(1100 >> 4), net.cell(-500 >> 4), 2))
			for (int k = 0; k < e.n; ) {
				int m = k;
				while (m < e.n && e.ground[m] <= bottom && e.live[m]) m++;
				if (m - k >= 20) {
					int c = (k + m) / 2;
					out.add(new float[] { e.x[c], e.s[c], e.z[c] });
				}
				k = m + 1;
			}
		out.sort(java.util.Comparator.comparingDouble(p -> p[0]));
		return out;
	}

	@Test
	void endRoadsCrossVoidOnlyWhenAskedFor() {
		S.reload("[general]", "endRoads = true");
		Roads.Net net = Roads.net(end());
		assertNotNull(net);
		List<float[]> steps = voidSteps(net);
		assertTrue(steps.size() >= 2, "void crossings " + steps.size());
		float[] on = steps.get(0), off = steps.get(steps.size() - 1);
		// without the switch: no net and nothing laid over the void
		S.reload("[general]", "endRoads = false");
		assertNull(Roads.net(end()));
		int x = (int) Math.floor(off[0]), z = (int) Math.floor(off[2]), y = Math.round(off[1]);
		end().full(x >> 4, z >> 4);
		for (int h = end().method_31607(); h < 200; h++) assertTrue(at(end(), x, h, z).method_26215(), "block at " + h);
		// with it: a deck at the road's height, void under it
		S.reload("[general]", "endRoads = true");
		x = (int) Math.floor(on[0]);
		z = (int) Math.floor(on[2]);
		y = Math.round(on[1] * 2) >> 1;
		end().full(x >> 4, z >> 4);
		assertTrue(solid(at(end(), x, y - 1, z)), "deck " + at(end(), x, y - 1, z));
		for (int h = y; h <= y + 2; h++) assertTrue(at(end(), x, h, z).method_26215());
		for (int h = end().method_31607(); h < y - 3; h++) assertTrue(at(end(), x, h, z).method_26215(), "under the deck at " + h);
	}

	@Test
	void namedDimensionsGetRoadsAndOthersNone() {
		S.reload("[general]", "dimensions = [\"minecraft:the_nether\"]");
		Roads.Net rn = Roads.net(nether());
		assertNotNull(rn);
		assertNull(Roads.net(end()));
		assertNull(Roads.net(S.overworld()));
		// the Nether's roads run in its caverns, not over its roof
		for (Roads.Edge e : rn.edgesNear(0, 0, 1))
			for (int k = 0; k < e.n; k++) assertTrue(e.s[k] < 120, "road at height " + e.s[k]);
		S.reload("[general]", "dimensions = [\"minecraft:the_end\"]", "endRoads = false");
		assertNotNull(Roads.net(end()));
		assertNull(Roads.net(nether()));
	}
}
