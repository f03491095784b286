package dev.jonas.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.PlaceRule;
import dev.jonas.roads.api.RoadsApi;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_6872;
import net.minecraft.class_6873;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7924;

/** RoadsApi for mods that add structures: a grid on their structure set with a fallback rule, judged by the surface biome. */
class ApiGridTest {
	/** Another mod's structure: meant for plains, it starts wherever its set places it (its own biome check is underground). */
	static final class Den extends class_3195 {
		final class_6885<class_1959> biomes;

		Den(class_6885<class_1959> biomes) {
			super(class_2893.class_2895.field_13173);
			this.biomes = biomes;
		}

		@Override public class_6885<class_1959> method_41607() { return biomes; }

		@Override protected Optional<class_7150> position(class_7149 ctx) {
			return Optional.of(new class_7150(new class_2338(ctx.chunkPos().method_33940(), 40, ctx.chunkPos().method_33942()), c -> {}));
		}
	}

	static final class_2960 DEN = class_2960.of("apitest:den"), DENS = class_2960.of("apitest:dens");
	static final class_6880<class_1959> PLAINS;
	static final class_7059 SET;
	/** Dens on high ground get roads; a cell whose den is low is left to the rest of the net. */
	static final PlaceRule FALLBACK = ctx -> ctx.floor().applyAsInt(ctx.x(), ctx.z()) < 76 ? null : Place.of(20).named("apitest.den");
	static final TestServer S = new TestServer();
	static {
		// the other mod's structure and set, in the host's registries as its data pack would put them
		var reg = S.server.registries();
		PLAINS = reg.method_30530(class_7924.field_41236).entry(class_2960.of("minecraft:plains"));
		var den = reg.method_30530(class_7924.field_41246).add(DEN, new Den(new class_6885<>(List.<class_6880<class_1959>>of(PLAINS))));
		SET = new class_7059(List.of(new class_7059.class_7060(den, 1)), new class_6872(20, 5, class_6873.field_36421, 7341));
		reg.method_30530(class_7924.field_41248).add(DENS, SET);
	}

	private static Roads.Net grid(class_2960 set, boolean joinOthers) {
		RoadsApi.registerGrid(set, FALLBACK, joinOthers);
		S.reload();
		return Roads.net(S.overworld());
	}

	private static int floor(class_1923 c) {
		var w = S.overworld();
		return w.method_14178().method_12129().method_16397(c.method_33940(), c.method_33942(), class_2902.class_2903.field_13195, w, w.method_14178().method_41248());
	}

	/** The chunk the set starts a den in, in a cell of the grid. */
	private static class_1923 spot(int i, int j) {
		return ((class_6872) SET.comp_511()).method_40169(S.overworld().method_8412(), i * 20, j * 20);
	}

	@Test
	void aGridOnAStructureSetTakesItsPlacesFromTheFallback() {
		var net = grid(DENS, false);
		assertSame(SET, net.set);
		assertEquals(20, net.spacing);
		var r = S.run(S.overworld(), 0.5, 80, 0.5, "roads places 3");
		assertTrue(r.text().matches("(?s).*apitest:den at [^\\n]*, [1-9] roads.*") && !r.text().contains("village"), r.text());
		// a den the fallback takes is the cell's place, at the set's spot; other cells join nothing else
		Set<Long> dens = new HashSet<>();
		for (int i = -3; i <= 3; i++)
			for (int j = -3; j <= 3; j++) {
				Roads.Node n = net.node(i, j);
				class_1923 at = spot(i, j);
				if (n.place() == null) continue;
				assertEquals(DEN, n.id());
				assertTrue(n.x() == at.method_33940() && n.z() == at.method_33942() && floor(at) >= 76, n.toString());
				assertEquals(Place.of(20).named("apitest.den"), n.place());
				dens.add(at.toLong());
			}
		assertTrue(dens.size() > 3 && dens.size() < 49, "dens " + dens.size());
		// joining others, villages take cells the grid's set leaves empty
		net = grid(DENS, true);
		int villages = 0;
		for (int i = -3; i <= 3; i++)
			for (int j = -3; j <= 3; j++) {
				Roads.Node n = net.node(i, j);
				assertEquals(dens.contains(spot(i, j).toLong()), DEN.equals(n.id()), n.toString());
				if (n.id() != null && n.id().method_12832().startsWith("village_")) villages++;
			}
		assertTrue(villages > 0);
		// a set that is no random spread is refused: the roads lay a grid of their own
		net = grid(class_2960.of("minecraft:strongholds"), false);
		assertNull(net.set);
		assertEquals(34, net.spacing);
	}

	@Test
	void aSurfaceStructureIsJudgedByTheBiomeAtTheSurface() {
		var w = S.overworld();
		var gen = w.method_14178().method_12129();
		var rs = w.method_14178().method_41248();
		Roads.Net net = grid(DENS, false);
		int elsewhere = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = -3; i <= 3; i++)
				for (int j = -3; j <= 3; j++) {
					class_1923 at = spot(i, j);
					int x = at.method_33940(), z = at.method_33942(), y = gen.method_18028(x, z, class_2902.class_2903.field_13194, w, rs);
					boolean plains = gen.method_12098().method_38109(x >> 2, y >> 2, z >> 2, rs.method_42371()) == PLAINS;
					boolean den = DEN.equals(net.node(i, j).id());
					if (pass == 0 && den && !plains) elsewhere++;
					// judged by the surface, a den stands only where its biome is
					if (pass == 1) assertEquals(plains && floor(at) >= 76, den, "den at " + x + " " + z);
				}
			if (pass == 0) {
				assertTrue(elsewhere > 0, "without the judging, dens stand in any biome");
				RoadsApi.registerSurfaceBiome(s -> s instanceof Den);
				net = grid(DENS, false);
			}
		}
	}
}
