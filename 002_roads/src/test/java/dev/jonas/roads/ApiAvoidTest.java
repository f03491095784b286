package dev.jonas.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.RoadsApi;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_6872;
import net.minecraft.class_6873;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7924;

/** RoadsApi on a tuned grid: a den its rule avoids keeps its land clear of paving; a den at a set level is met at it. */
class ApiAvoidTest {
	static final class_2960 DEN = class_2960.of("apitest:den"), DENS = class_2960.of("apitest:dens");
	static final TestServer S = new TestServer();
	static {
		// the other mod's den and its set (as in ApiGridTest), now with a rule: low dens are land to keep clear, high ones sit 6 above the floor
		var reg = S.server.registries();
		var plains = reg.method_30530(class_7924.field_41236).entry(class_2960.of("minecraft:plains"));
		var den = reg.method_30530(class_7924.field_41246).add(DEN, new ApiGridTest.Den(new class_6885<>(List.<class_6880<class_1959>>of(plains))));
		reg.method_30530(class_7924.field_41248).add(DENS, new class_7059(List.of(new class_7059.class_7060(den, 1)), new class_6872(20, 5, class_6873.field_36421, 7341)));
		RoadsApi.registerPlace(DEN, ctx -> {
			int f = ctx.floor().applyAsInt(ctx.x(), ctx.z());
			return f < 76 ? Place.avoid(24) : Place.of(20).at(f + 6);
		});
		RoadsApi.registerGrid(DENS, ctx -> null, false);
		// every road paved with bricks alone, unworn, so paving is told from the land
		List<String> cfg = new ArrayList<>(List.of("[roads]", "wear = 0.0", "trails = false", "[paving]", "grand = [\"minecraft:bricks\"]"));
		for (Roads.Style st : Roads.Style.values()) cfg.add(st.name().toLowerCase(Locale.ROOT) + " = [\"minecraft:bricks\"]");
		S.reload(cfg.toArray(String[]::new));
	}

	private static int floor(int x, int z) {
		var w = S.overworld();
		return w.method_14178().method_12129().method_16397(x, z, class_2902.class_2903.field_13195, w, w.method_14178().method_41248());
	}

	/** Bricks or a brick slab in the column from y-2 to y+1. */
	private static boolean paved(int x, int y, int z) {
		var w = S.overworld();
		for (int q = y - 2; q <= y + 1; q++) {
			var b = w.method_8320(new class_2338(x, q, z));
			if (b.method_27852(class_2246.BRICKS) || b.method_27852(class_2246.BRICK_SLAB)) return true;
		}
		return false;
	}

	@Test
	void anAvoidedDenIsListedAndTheRoadsLeaveItsLand() {
		var w = S.overworld();
		var net = Roads.net(w);
		int crossed = 0;
		for (int i = -3; i <= 3; i++)
			for (int j = -3; j <= 3; j++) {
				Roads.Node n = net.node(i, j);
				if (!DEN.equals(n.id()) || n.settled()) continue;
				class_1923 cp = new class_1923(n.x() >> 4, n.z() >> 4);
				assertTrue(RoadsApi.sitesNear(w, cp).contains(new RoadsApi.Site(DEN, n.x(), n.z(), 24, false, null)), RoadsApi.sitesNear(w, cp).toString());
				for (int[] q : net.incident(i, j)) {
					Roads.Edge e = net.edge(q[0], q[1], q[2]);
					if (e == null) continue;
					int inside = 0, outside = 0;
					for (int k = 0; k < e.n; k++) {
						int x = (int) Math.floor(e.x[k]), z = (int) Math.floor(e.z[k]), y = Math.round(e.s[k] * 2) >> 1;
						float d = Roads.dist(x + .5f, z + .5f, n.x(), n.z());
						if (!e.live[k] || e.mode[k] != Roads.NORMAL || d >= 23 && (d < 28 || d > 60)) continue;
						w.full(x >> 4, z >> 4);
						// a column of the road inside the avoided land, or one outside it (28 to 60 out) to compare with
						String at = n + ": step " + k + " at " + x + " " + y + " " + z + ", " + d + " from its centre";
						// inside the avoided land no column is paved; the den's own chunk aside, that is the road feature's doing
						if (d < 23) {
							assertFalse(paved(x, y, z), at);
							if (x >> 4 != cp.field_9181 || z >> 4 != cp.field_9180) inside++;
						} else if (paved(x, y, z)) outside++;
					}
					if (inside > 0 && outside > 0) crossed++;
				}
			}
		assertTrue(crossed > 0, "roads crossing avoided land next to paving: " + crossed);
	}

	@Test
	void aDenAtALevelIsMetAtIt() {
		var net = Roads.net(S.overworld());
		int met = 0;
		for (int i = -3; i <= 3; i++)
			for (int j = -3; j <= 3; j++) {
				Roads.Node n = net.node(i, j);
				if (!DEN.equals(n.id()) || !n.settled()) continue;
				// the node stands at the level the rule gave (6 above the floor), not on the ground
				assertEquals(floor(n.x(), n.z()) + 6, n.ground(), n.toString());
				for (int[] q : net.incident(i, j)) {
					Roads.Edge e = net.edge(q[0], q[1], q[2]);
					if (e == null) continue;
					boolean atA = e.a.i() == i && e.a.j() == j;
					int k = atA ? 0 : e.n - 1;
					while (k >= 0 && k < e.n && !e.live[k]) k += atA ? 1 : -1;
					if (k < 0 || k >= e.n) continue;
					// the road meets the den at the level its rule set, not at the ground
					assertEquals(n.ground(), e.s[k], Roads.SLOPE, n + ": first laid step " + k + " at " + e.s[k]);
					met++;
				}
			}
		assertTrue(met > 0);
	}
}
