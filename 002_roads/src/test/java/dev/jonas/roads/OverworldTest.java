package dev.jonas.roads;

import static net.minecraft.class_2246.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1498;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2625;
import net.minecraft.class_3218;
import net.minecraft.class_3719;

/** Overworld roads laid at chunk generation (RoadFeature): paving by style, bridges, tunnels, keep-out, config. */
class OverworldTest {
	static final TestServer S = new TestServer();
	static final class_3218 W = S.overworld();
	/** Each style's built-in paving: full blocks, slabs, and the block under a slab. */
	static final Map<Roads.Style, Set<class_2248>> MIX = Map.of(
		Roads.Style.TEMPERATE, Set.of(field_10445, field_10194, field_10115, field_10255, field_9989, field_10253, field_10340,
			field_10351, field_10016, field_10405, field_10454),
		Roads.Style.FOREST, Set.of(field_10194, field_10253, field_9989, field_10255, field_10445, field_28685, field_10405, field_10351),
		Roads.Style.SAVANNA, Set.of(field_10253, field_10194, field_37556, field_37557, field_37562, field_10445),
		Roads.Style.DESERT, Set.of(field_9979, field_10467, field_10361, field_10102, field_10007, field_10262, field_18890));
	static final Set<class_2248> LINING = Set.of(field_10056, field_10416, field_10065);
	static final class_2248 AIR = field_10124;

	static class_2248 at(int x, int y, int z) { return W.method_8320(new class_2338(x, y, z)).method_26204(); }

	static Roads.Edge edge(Roads.Net net, int ai, int aj, int bi, int bj) {
		return net.edgesNear(ai, aj, 1).stream().filter(e -> e.a.i() == ai && e.a.j() == aj && e.b.i() == bi && e.b.j() == bj)
			.findFirst().orElseThrow();
	}

	/** As RoadFeature finds it: the live step of e nearest the middle of the column, and how far inside its edge (< 0). */
	static float[] hit(Roads.Edge e, int x, int z) {
		int bk = -1;
		float bd = Float.MAX_VALUE;
		for (int k = 0; k < e.n; k++) {
			float dx = e.x[k] - x - .5f, dz = e.z[k] - z - .5f;
			if (e.live[k] && dx * dx + dz * dz < bd) { bd = dx * dx + dz * dz; bk = k; }
		}
		return new float[] { bk, (float) Math.sqrt(bd) - e.hw[bk] };
	}

	/** The paving at the middle of the road over step k: its style's mix, or null where the middle isn't plain road. */
	static Roads.Style paved(Roads.Edge e, int k, Map<Roads.Style, Set<class_2248>> mix) {
		int x = (int) Math.floor(e.x[k]), z = (int) Math.floor(e.z[k]);
		float[] h = hit(e, x, z);
		int q = (int) h[0], twice = Math.round(e.s[q] * 2), y = twice >> 1;
		if (e.mode[q] != Roads.NORMAL || e.soft[q] || h[1] > -1.1f || !mix.containsKey(e.style[q])) return null;
		Set<class_2248> m = mix.get(e.style[q]);
		String where = e.style[q] + " step " + q + " at " + x + "," + y + "," + z + ": " + at(x, y - 1, z) + " " + at(x, y, z);
		assertTrue(m.contains(at(x, y - 1, z)) && ((twice & 1) == 0 || m.contains(at(x, y, z))), where);
		assertEquals(AIR, at(x, y + (twice & 1), z), where);
		return e.style[q];
	}

	@Test
	void generatingAlongARoadPavesItWithItsStylesMixAndFurnishesIt() {
		S.reload();
		Roads.Net net = Roads.net(W);
		Roads.Edge road = edge(net, -1, -1, 0, -1); // the highway from the crossroads at -232,-136 to the savanna village
		for (int k = 0; k < road.n; k += 4) W.full((int) Math.floor(road.x[k]) >> 4, (int) Math.floor(road.z[k]) >> 4);
		Set<Roads.Style> seen = EnumSet.noneOf(Roads.Style.class);
		int n = 0;
		for (int k = 12; k < road.n; k += 4) {
			Roads.Style st = paved(road, k, MIX);
			if (st != null) { seen.add(st); n++; }
		}
		assertTrue(n > 90 && seen.containsAll(List.of(Roads.Style.TEMPERATE, Roads.Style.FOREST, Roads.Style.SAVANNA)), n + " " + seen);

		// the signpost at the crossroads; the rest stops of this road and of the one from plains village [-1,1] to the north
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) W.full((road.a.x() >> 4) + dx, (road.a.z() >> 4) + dz);
		for (class_2338 r : RoadFeature.restSpots(List.of(road, edge(net, -1, 1, -1, 2)), net.seed)) W.full(r.method_10263() >> 4, r.method_10260() >> 4);
		var blockEntities = W.chunks().values().stream().flatMap(c -> c.blockEntities().values().stream()).toList();
		String far = Math.round(road.n / 10f) * 10 + " blocks";
		assertTrue(blockEntities.stream().anyMatch(b -> b instanceof class_2625 s && s.waxed()
			&& s.frontText().lines().subList(0, 2).equals(List.of("Savanna", "Village")) && s.frontText().lines().get(2).contains(far)), far);
		assertTrue(blockEntities.stream().anyMatch(b -> b instanceof class_3719 c && c.lootTable() != null
			&& c.lootTable().method_29177().toString().equals("vaskar_roads:chests/rest_stop")));
		assertTrue(W.entities().stream().anyMatch(e -> e instanceof class_1498 h && h.leashPos() != null && at(h.leashPos().method_10263(),
			h.leashPos().method_10264(), h.leashPos().method_10260()) == field_10620), "a horse tied to an oak fence post");
	}

	@Test
	void aBridgeStepGetsADeckOverWaterAndATunnelStepAVault() {
		S.reload();
		Roads.Net net = Roads.net(W);
		// what `roads find bridge|tunnel` lists at spawn
		assertTrue(net.find(0, 0, 1, Roads.BRIDGE).contains(new class_2338(-35, 65, -98)));
		assertTrue(net.find(0, 0, 1, Roads.TUNNEL).contains(new class_2338(-228, 79, 346)));
		int[] bridge = span(edge(net, -1, -1, 0, -1), Roads.BRIDGE), tunnel = span(edge(net, -1, -1, -1, 0), Roads.TUNNEL);
		assertTrue(bridge[0] > 60 && bridge[1] > 20 && bridge[2] > 40, bridge[0] + " deck, " + bridge[1] + " rail, " + bridge[2] + " over water");
		assertTrue(tunnel[0] > 40 && tunnel[1] > 20, tunnel[0] + " vaulted, " + tunnel[1] + " walled");
	}

	/** Generates a run of bridge or tunnel steps and checks every column whose nearest step is one: {middle, side, over water}. */
	static int[] span(Roads.Edge e, byte mode) {
		int x0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, z0 = Integer.MAX_VALUE, z1 = Integer.MIN_VALUE;
		for (int k = 0; k < e.n; k++)
			if (e.live[k] && e.mode[k] == mode) {
				int x = (int) Math.floor(e.x[k]), z = (int) Math.floor(e.z[k]);
				W.full(x >> 4, z >> 4);
				x0 = Math.min(x0, x - 4); x1 = Math.max(x1, x + 4); z0 = Math.min(z0, z - 4); z1 = Math.max(z1, z + 4);
			}
		int[] n = new int[3];
		for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
			float[] h = hit(e, x, z);
			int q = (int) h[0], twice = Math.round(e.s[q] * 2), y = twice >> 1, half = twice & 1;
			if (e.mode[q] != mode || h[1] > 1 || !W.terrain(x >> 4, z >> 4).decorated) continue;
			String where = "step " + q + " at " + x + "," + y + "," + z + " inside " + h[1];
			if (mode == Roads.BRIDGE) { // the stone span: a deck of stone bricks, a slab on a half step, walls at the sides
				assertTrue(e.stone[q], where);
				assertEquals(field_10056, at(x, y - 1, z), where);
				assertEquals(h[1] > 0 ? field_10252 : half == 1 ? field_10131 : AIR, at(x, y, z), where);
				int b = y - 2; // under the deck, past any arch
				while (b > y - 8 && at(x, b, z) != field_10382) b--;
				if (h[1] <= 0 && b > y - 8) n[2]++;
			} else if (h[1] <= 0) { // the vault: headroom up to a lined ceiling (a lantern may hang from it)
				int ceil = y + 4 + half;
				for (int yy = y + half; yy < ceil; yy++) assertTrue(at(x, yy, z) == AIR || yy == ceil - 1 && at(x, yy, z) == field_16541, where + " " + yy);
				assertTrue(LINING.contains(at(x, ceil, z)) && at(x, y - 1, z) != AIR, where);
			} else
				for (int yy = y - 1; yy <= y + 4 + half; yy++) assertTrue(LINING.contains(at(x, yy, z)), where + " wall " + yy);
			n[h[1] <= 0 ? 0 : 1]++;
		}
		return n;
	}

	@Test
	void keepOutOfStructuresAndBridgesOffChangeWhatIsLaid() {
		// a road over a village's floor, in a chunk the village reaches: left as built, or paved over when keepOut is off
		S.reload();
		assertTrue(overFloor(73, -25, false) > 0);
		S.reload("[roads]", "keepOutOfStructures = false");
		assertTrue(overFloor(-28, 34, true) > 0);

		class_2338 site = new class_2338(-395, 66, -350);
		S.reload();
		assertTrue(Roads.net(W).find(-1, -1, 1, Roads.BRIDGE).contains(site));
		S.reload("[roads]", "bridges = false");
		Roads.Net dry = Roads.net(W);
		// no step the net found wet stays live, so the bridge is gone and its water stays open
		for (Roads.Edge e : dry.edgesNear(-1, -1, 1))
			for (int k = 0; k < e.n; k += 4) {
				int x = Math.round(e.x[k]), z = Math.round(e.z[k]);
				assertFalse(e.live[k] && dry.surface(x, z) > dry.floor(x, z), "live over water at " + x + "," + z);
			}
		assertFalse(dry.find(-1, -1, 1, Roads.BRIDGE).contains(site));
		W.full(site.method_10263() >> 4, site.method_10260() >> 4);
		int y = site.method_10264() + 8;
		while (at(site.method_10263(), y, site.method_10260()) == AIR) y--;
		assertEquals(field_10382, at(site.method_10263(), y, site.method_10260()), "top at " + y);
	}

	/** Generates a chunk and checks the road's middle where the village floor (oak planks) lies just under it; returns how many. */
	static int overFloor(int cx, int cz, boolean paved) {
		assertFalse(W.terrain(cx, cz).method_12179().isEmpty(), "a structure reaches the chunk");
		W.full(cx, cz);
		Roads.Net net = Roads.net(W);
		int n = 0;
		for (Roads.Edge e : net.near(new class_1923(cx, cz)))
			for (int k = 0; k < e.n; k++) {
				int x = (int) Math.floor(e.x[k]), z = (int) Math.floor(e.z[k]);
				if (x >> 4 != cx || z >> 4 != cz || !e.live[k] || e.mode[k] != Roads.NORMAL || e.soft[k]) continue;
				// a settlement's own grounds are left alone whatever the setting
				if (net.nodesNear(new class_1923(cx, cz)).stream().anyMatch(o -> o.avoid() > 0 && Roads.dist(x + .5f, z + .5f, o.x(), o.z()) < o.avoid() - 1)) continue;
				int q = (int) hit(e, x, z)[0], y = Math.round(e.s[q] * 2) >> 1;
				if (at(x, y - 3, z) != field_10161 && at(x, y - 2, z) != field_10161 && at(x, y - 1, z) != field_10161) continue;
				class_2248 top = at(x, y - 1, z);
				assertTrue(paved ? MIX.get(e.style[q]).contains(top) : top == field_10161 || top == AIR, "step " + q + " at " + x + "," + y + "," + z + ": " + top);
				n++;
			}
		return n;
	}

	@Test
	void aPavingListInTheConfigReplacesTheBuiltInMixOfItsStyle() {
		// an id that names no block is dropped with a warning; "bricks" finds its slab "brick_slab"
		S.reload("[paving]", "temperate = [\"minecraft:bricks\", \"minecraft:no_such_block*3\"]");
		Roads.Edge road = edge(Roads.net(W), 0, -1, 1, -1); // from the savanna village east: desert and temperate stretches
		for (int k = 200; k < road.n; k += 4) W.full((int) Math.floor(road.x[k]) >> 4, (int) Math.floor(road.z[k]) >> 4);
		var mix = Map.of(Roads.Style.TEMPERATE, Set.of(BRICKS, BRICK_SLAB), Roads.Style.DESERT, MIX.get(Roads.Style.DESERT));
		Set<Roads.Style> seen = EnumSet.noneOf(Roads.Style.class);
		for (int k = 200; k < road.n - 12; k += 4) {
			Roads.Style st = paved(road, k, mix);
			if (st != null) seen.add(st);
		}
		assertEquals(mix.keySet(), seen);
	}
}
