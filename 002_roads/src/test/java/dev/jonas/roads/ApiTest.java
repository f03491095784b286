package dev.jonas.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.PlaceRule;
import dev.jonas.roads.api.RoadsApi;
import dev.jonas.roads.example.ExampleMod;
import net.minecraft.class_1923;
import net.minecraft.class_2350;
import net.minecraft.class_2902;
import net.minecraft.class_2960;

/** RoadsApi for other mods: the README's example mod (a place rule with a gate), and what a rule is given. */
class ApiTest {
	static final List<PlaceRule.Context> ASKED = new CopyOnWriteArrayList<>();
	static {
		// the mods start before the worlds are built, as the loader starts them
		new ExampleMod().onInitialize();
		PlaceRule example = RoadsApi.rule(ExampleMod.PLAINS);
		RoadsApi.registerPlace(ExampleMod.PLAINS, ctx -> { ASKED.add(ctx); return example.resolve(ctx); });
	}
	static final TestServer S = new TestServer();

	private static int height(int x, int z, class_2902.class_2903 type) {
		var w = S.overworld();
		return w.method_14178().method_12129().method_16397(x, z, type, w, w.method_14178().method_41248());
	}

	@Test
	void aGatedPlaceIsReachedThroughItsGate() {
		var w = S.overworld();
		var net = Roads.net(w);
		var r = S.run(w, 0.5, 80, 0.5, "roads places 2");
		int roads = 0, ahead = 0;
		for (int i = -2; i <= 2; i++)
			for (int j = -2; j <= 2; j++) {
				Roads.Node n = net.node(i, j);
				if (!ExampleMod.PLAINS.equals(n.id())) continue;
				int gz = n.z() - 32, gy = height(n.x(), gz, class_2902.class_2903.field_13194);
				// the command and sitesNear tell the gate the example's rule gave
				assertTrue(r.text().contains("[" + i + "," + j + "] minecraft:village_plains at " + n.x() + " " + gy + " " + gz), r.text());
				var site = RoadsApi.sitesNear(w, new class_1923(n.x() >> 4, n.z() >> 4)).stream()
					.filter(s -> s.x() == n.x() && s.z() == n.z()).findFirst().orElseThrow();
				assertEquals(new Place.Gate(n.x(), gy, gz, class_2350.field_11043), site.gate());
				assertTrue(site.connected() && site.avoid() == 32);
				// every road built to it ends at the gate; one coming from in front of the gate is laid from beside it at its height
				// (from behind, the road is steered by the gate's handle alone and may cross the place: the mod's design)
				for (int[] q : net.incident(i, j)) {
					Roads.Edge e = net.edge(q[0], q[1], q[2]);
					if (e == null) continue;
					roads++;
					boolean atA = e.a.i() == i && e.a.j() == j;
					int k = atA ? 0 : e.n - 1;
					assertTrue(e.x[k] == n.x() && e.z[k] == gz, "end step " + e.x[k] + " " + e.z[k]);
					if ((atA ? e.b : e.a).gz() >= gz) continue;
					ahead++;
					while (!e.live[k]) k += atA ? 1 : -1;
					String at = "[" + i + "," + j + "]: first laid step " + e.x[k] + " " + e.s[k] + " " + e.z[k] + ", gate " + site.gate();
					assertTrue(Roads.dist(e.x[k], e.z[k], n.x(), gz) < 3, at);
					assertEquals(gy, e.s[k], .5f, at);
				}
			}
		assertTrue(roads >= 5 && ahead > 0, "roads at gated places: " + roads + ", from in front: " + ahead);
	}

	@Test
	void aRuleIsGivenTheWorldItJudges() {
		var w = S.overworld();
		Roads.net(w).node(-1, 1); // a plains village's cell
		assertFalse(ASKED.isEmpty());
		for (PlaceRule.Context c : ASKED) {
			assertSame(w, c.level());
			assertSame(w.method_14178().method_12129(), c.generator());
			assertSame(w.method_14178().method_41248(), c.randomState());
			assertEquals(new class_1923(c.x() >> 4, c.z() >> 4), c.chunk());
			assertEquals(ExampleMod.PLAINS, c.structure());
		}
		// surface and floor are the world's own heights, water top and ground under it
		var c = ASKED.get(0);
		int wet = 0;
		for (int x = c.x() - 1600; x <= c.x() + 1600; x += 16) {
			int top = height(x, c.z(), class_2902.class_2903.field_13194), floor = height(x, c.z(), class_2902.class_2903.field_13195);
			assertEquals(top, c.surface().applyAsInt(x, c.z()));
			assertEquals(floor, c.floor().applyAsInt(x, c.z()));
			if (top > floor) wet++;
		}
		assertTrue(wet > 0);
	}
}
