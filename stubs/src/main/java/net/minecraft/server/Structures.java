// Host code of the stand-in server (written from the mod's callers): the vanilla structures and structure
// sets, which of them start in a chunk (picked as the game picks), their references, and a plain marker.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_4966;
import net.minecraft.class_5281;
import net.minecraft.class_5455;
import net.minecraft.class_5539;
import net.minecraft.class_5819;
import net.minecraft.class_5820;
import net.minecraft.class_6862;
import net.minecraft.class_6871;
import net.minecraft.class_6872;
import net.minecraft.class_6873;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7138;
import net.minecraft.class_7869;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class Structures {
	private Structures() {}

	/** Where a structure sits: on land, on a Nether floor above the lava sea, on End islands, or underground. */
	public enum Kind { SURFACE, NETHER, END, UNDERGROUND }

	/** Which biomes a structure may start in: listed ids, or a tag less some ids. Missing ids are skipped. */
	record Biomes(List<String> ids, String tag, List<String> except) {
		static Biomes of(String... ids) { return new Biomes(List.of(ids), null, List.of()); }

		static Biomes tag(String tag, String... except) { return new Biomes(List.of(), tag, List.of(except)); }

		List<class_6880<class_1959>> resolve(class_2378<class_1959> reg) {
			List<class_6880<class_1959>> out = new ArrayList<>();
			if (tag == null) {
				for (String id : ids) {
					var e = reg.entry(class_2960.of(id));
					if (e != null) out.add(e);
				}
			} else {
				class_6862<class_1959> t = class_6862.method_40092(class_7924.field_41236, class_2960.of(tag));
				reg.method_42017().filter(e -> e.method_40220(t) && !except.contains(e.method_40237().method_29177().toString())).forEach(out::add);
			}
			return out;
		}
	}

	/**
	 * A vanilla structure without pieces of its own: a square footprint around its chunk's centre.
	 *
	 * @param minSize smallest footprint side, @param maxSize largest, @param below blocks the box reaches under
	 *     the position, @param above blocks over it; floor, wall and accent are block ids of the marker
	 */
	public static final class Def extends class_3195 {
		public final Kind kind;
		final int minSize, maxSize, below, above, salt;
		final String floor, wall, accent;
		private final Biomes biomes;
		private final class_2378<class_1959> biomeRegistry;
		private volatile class_6885<class_1959> resolved;

		Def(class_2378<class_1959> biomeRegistry, Biomes biomes, class_2893.class_2895 step, Kind kind, int minSize, int maxSize, int below,
				int above, int salt, String floor, String wall, String accent) {
			super(step);
			this.biomeRegistry = biomeRegistry;
			this.biomes = biomes;
			this.kind = kind;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.below = below;
			this.above = above;
			this.salt = salt;
			this.floor = floor;
			this.wall = wall;
			this.accent = accent;
		}

		/** Resolved from the biome registry on first use; not kept while the registry gives none. */
		@Override public class_6885<class_1959> method_41607() {
			class_6885<class_1959> r = resolved;
			if (r != null) return r;
			r = new class_6885<>(List.copyOf(biomes.resolve(biomeRegistry)));
			if (!r.entries().isEmpty()) resolved = r;
			return r;
		}

		@Override protected Optional<class_7150> position(class_7149 ctx) {
			class_1923 cp = ctx.chunkPos();
			int x = cp.method_33940(), z = cp.method_33942();
			class_2794 gen = ctx.chunkGenerator();
			class_5539 view = ctx.world();
			class_7138 noise = ctx.noiseConfig();
			class_5819 r = new class_5820(ctx.seed() ^ cp.toLong() * 0x9E3779B97F4A7C15L ^ salt);
			int y;
			if (kind == Kind.NETHER) {
				y = netherFloor(gen.method_26261(x, z, view, noise));
				if (y < 0 || !biomeOk(ctx, x, y, z)) return Optional.empty();
			} else {
				// The surface biome is judged at the top block, as the mod's own surface check does.
				int top = gen.method_16397(x, z, class_2902.class_2903.field_13194, view, noise);
				if (!biomeOk(ctx, x, top - 1, z)) return Optional.empty();
				int bottom = view.method_31607();
				y = top;
				switch (kind) {
					case SURFACE -> {
						// On land: the solid floor no more than two under the surface, so not in water.
						int floorY = gen.method_16397(x, z, class_2902.class_2903.field_13195, view, noise);
						if (top <= bottom + 1 || top - floorY > 2) return Optional.empty();
					}
					case END -> {
						if (top <= bottom + 1) return Optional.empty();
					}
					case UNDERGROUND -> y = Math.max(bottom + 8, Math.min(top - 24, 48) - r.method_43048(24));
					default -> {}
				}
			}
			int size = minSize + (maxSize > minSize ? r.method_43048(maxSize - minSize + 1) : 0);
			int x0 = x - size / 2, z0 = z - size / 2;
			class_3341 box = new class_3341(x0, y - below, z0, x0 + size - 1, y + above, z0 + size - 1);
			return Optional.of(new class_7150(new class_2338(x, y, z), c -> c.add(box)));
		}
	}

	/** Lava sea top of the Nether; floors are looked for from FLOOR_TOP down to just above it. */
	static final int LAVA_SEA = 31, FLOOR_TOP = 100;

	/** The first open floor walking down the column: solid, fluid-free ground with three free blocks over it. */
	static int netherFloor(class_4966 c) {
		for (int y = FLOOR_TOP; y > LAVA_SEA + 1; y--) {
			if (!open(c.method_32892(y)) || !open(c.method_32892(y + 1)) || !open(c.method_32892(y + 2))) continue;
			class_2680 g = c.method_32892(y - 1);
			if (g.method_51366() && g.method_26227().method_15769()) return y;
		}
		return -1;
	}

	private static boolean open(class_2680 s) {
		return !s.method_51366() && s.method_26227().method_15769();
	}

	static final class_3485 TEMPLATES = new class_3485();

	static final String VILLAGES = "minecraft:villages";

	/** Registers the vanilla structures, their sets and the village tag. Biomes are looked up when first needed. */
	public static void register(class_5455 registries) {
		class_2378<class_3195> structures = registries.method_30530(class_7924.field_41246);
		class_2378<class_7059> sets = registries.method_30530(class_7924.field_41248);
		class_2378<class_1959> biomes = registries.method_30530(class_7924.field_41236);
		if (sets.entry(class_2960.of(VILLAGES)) != null) return;
		var surface = class_2893.class_2895.field_13173;
		String[][] villages = { { "plains", "plains", "sunflower_plains", "meadow" }, { "desert", "desert" }, { "savanna", "savanna" },
				{ "snowy", "snowy_plains" }, { "taiga", "taiga", "snowy_taiga" } };
		List<class_7059.class_7060> villageEntries = new ArrayList<>();
		List<class_2960> villageIds = new ArrayList<>();
		int salt = 1;
		for (String[] v : villages) {
			String[] ids = new String[v.length - 1];
			for (int i = 1; i < v.length; i++) ids[i - 1] = "minecraft:" + v[i];
			class_2960 id = class_2960.of("minecraft:village_" + v[0]);
			villageIds.add(id);
			villageEntries.add(new class_7059.class_7060(structures.add(id, new Def(biomes, Biomes.of(ids), surface, Kind.SURFACE, 48, 64, 6, 14,
					salt++, "minecraft:oak_planks", "minecraft:cobblestone", "minecraft:hay_block")), 1));
		}
		var stronghold = structures.add(class_2960.of("minecraft:stronghold"), new Def(biomes, Biomes.tag("minecraft:is_overworld"),
				class_2893.class_2895.STRONGHOLDS, Kind.UNDERGROUND, 40, 40, 1, 12, 11, "minecraft:stone_bricks", "minecraft:stone_bricks", null));
		var fortress = structures.add(class_2960.of("minecraft:fortress"), new Def(biomes, Biomes.tag("minecraft:is_nether"),
				class_2893.class_2895.UNDERGROUND_DECORATION, Kind.NETHER, 64, 64, 8, 14, 12, "minecraft:nether_bricks", "minecraft:nether_bricks", null));
		var bastion = structures.add(class_2960.of("minecraft:bastion_remnant"), new Def(biomes,
				Biomes.tag("minecraft:is_nether", "minecraft:basalt_deltas"), surface, Kind.NETHER, 48, 48, 10, 24, 13, "minecraft:blackstone",
				"minecraft:blackstone", null));
		var endCity = structures.add(class_2960.of("minecraft:end_city"), new Def(biomes, Biomes.of("minecraft:end_highlands", "minecraft:end_midlands"),
				surface, Kind.END, 40, 40, 2, 50, 14, "minecraft:purpur_block", "minecraft:purpur_block", null));
		structures.bind(class_6862.method_40092(class_7924.field_41246, class_2960.of("minecraft:village")), villageIds);

		sets.add(class_2960.of(VILLAGES), new class_7059(List.copyOf(villageEntries), new class_6872(34, 8, class_6873.field_36421, 10387312)));
		sets.add(class_2960.of("minecraft:strongholds"), new class_7059(List.of(new class_7059.class_7060(stronghold, 1)), new class_6871(32, 3, 128)));
		sets.add(class_2960.of("minecraft:nether_complexes"), new class_7059(List.of(new class_7059.class_7060(fortress, 2),
				new class_7059.class_7060(bastion, 3)), new class_6872(27, 4, class_6873.field_36421, 30084232)));
		sets.add(class_2960.of("minecraft:end_cities"), new class_7059(List.of(new class_7059.class_7060(endCity, 1)),
				new class_6872(20, 11, class_6873.TRIANGULAR, 10387313)));
	}

	// == Starts and references ===================================================================

	/** A structure reaching a chunk and the chunk it starts in (class_1923.toLong()). */
	public record Ref(class_3195 structure, long start) {}

	/** What one world has worked out: starts by chunk, and which sets may start anything there. */
	private static final class World {
		final Map<Long, Map<class_3195, class_3195.class_7150>> starts = new ConcurrentHashMap<>();
		final Map<class_7059, Boolean> possible = new ConcurrentHashMap<>();
	}

	private static final Map<class_7869, World> WORLDS = new ConcurrentHashMap<>();

	private static World world(class_7869 calc) {
		return WORLDS.computeIfAbsent(calc, c -> new World());
	}

	/** Can any structure of the set start in a biome the world's source gives. */
	private static boolean possible(class_7869 calc, World w, class_7059 set) {
		Boolean b = w.possible.get(set);
		if (b != null) return b;
		Set<class_6880<class_1959>> here = calc.generator().method_12098().method_28443();
		boolean any = false;
		for (var e : set.comp_510()) any |= e.comp_512().comp_349().method_41607().method_40239().anyMatch(here::contains);
		w.possible.put(set, any);
		return any;
	}

	/** The structure starts in a chunk, from the sets of the calculator's registries. */
	public static Map<class_3195, class_3195.class_7150> startsIn(class_7869 calc, class_1923 chunk) {
		return startsIn(calc, calc.registries().method_30530(class_7924.field_41248), chunk);
	}

	/**
	 * The structure starts in a chunk: for every set whose placement starts something there, the member
	 * picked by weight as the world (and the mod) pick it, with its position. Cached per world and chunk.
	 */
	public static Map<class_3195, class_3195.class_7150> startsIn(class_7869 calc, class_2378<class_7059> sets, class_1923 chunk) {
		World w = world(calc);
		long key = chunk.toLong();
		var cached = w.starts.get(key);
		if (cached != null) return cached;
		Map<class_3195, class_3195.class_7150> out = new LinkedHashMap<>();
		for (var h : sets.method_42017().toList()) {
			class_7059 set = h.comp_349();
			if (!possible(calc, w, set) || !set.comp_511().method_41639(calc, chunk.field_9181, chunk.field_9180)) continue;
			var picked = pick(calc, set, chunk);
			if (picked != null) out.putIfAbsent(picked.comp_512().comp_349(), picked.position);
		}
		if (w.starts.size() > 100_000) w.starts.clear();
		w.starts.putIfAbsent(key, out.isEmpty() ? Map.of() : Collections.unmodifiableMap(out));
		return w.starts.get(key);
	}

	private record Picked(class_6880<class_3195> comp_512, class_3195.class_7150 position) {}

	/** The weighted draw: seeded per chunk from the structure seed; a failing pick is removed and the draw repeated. */
	private static Picked pick(class_7869 calc, class_7059 set, class_1923 cp) {
		List<class_7059.class_7060> list = new ArrayList<>(set.comp_510());
		var r = new net.minecraft.class_2919(new class_5820(0L));
		r.method_12663(calc.method_46714(), cp.field_9181, cp.field_9180);
		int total = 0;
		for (var e : list) total += e.comp_513();
		class_2794 gen = calc.generator();
		class_1966 source = gen.method_12098();
		while (!list.isEmpty() && total > 0) {
			int k = r.method_43048(total), l = 0;
			for (var e : list) {
				k -= e.comp_513();
				if (k < 0) break;
				l++;
			}
			var e = list.get(l);
			class_3195 s = e.comp_512().comp_349();
			var ctx = new class_3195.class_7149(calc.registries(), gen, source, calc.noise(), TEMPLATES, calc.method_46714(), cp, calc.heightView(),
					s.method_41607()::method_40241);
			Optional<class_3195.class_7150> pos;
			try {
				pos = s.method_47932(ctx);
			} catch (RuntimeException ex) {
				pos = Optional.empty();
			}
			if (pos.isPresent()) return new Picked(e.comp_512(), pos.get());
			list.remove(l);
			total -= e.comp_513();
		}
		return null;
	}

	/** Starts within this many chunks may reach a chunk. */
	static final int REACH = 8;

	public static List<Ref> references(class_7869 calc, class_1923 chunk) {
		return references(calc, calc.registries().method_30530(class_7924.field_41248), chunk);
	}

	/** Every start within eight chunks whose box overlaps the chunk (its own starts included). */
	public static List<Ref> references(class_7869 calc, class_2378<class_7059> sets, class_1923 chunk) {
		World w = world(calc);
		int cx = chunk.field_9181, cz = chunk.field_9180;
		LongSet candidates = new LongLinkedOpenHashSet();
		for (var h : sets.method_42017().toList()) {
			class_7059 set = h.comp_349();
			if (!possible(calc, w, set)) continue;
			class_6874 p = set.comp_511();
			if (p instanceof class_6872 spread) {
				int sp = spread.method_41632();
				for (int a = Math.floorDiv(cx - REACH, sp); a <= Math.floorDiv(cx + REACH, sp); a++)
					for (int b = Math.floorDiv(cz - REACH, sp); b <= Math.floorDiv(cz + REACH, sp); b++) {
						class_1923 at = spread.method_40169(calc.method_46714(), a * sp, b * sp);
						if (Math.abs(at.field_9181 - cx) <= REACH && Math.abs(at.field_9180 - cz) <= REACH) candidates.add(at.toLong());
					}
			} else if (p instanceof class_6871 rings) {
				for (class_1923 at : calc.ringPositions(rings))
					if (Math.abs(at.field_9181 - cx) <= REACH && Math.abs(at.field_9180 - cz) <= REACH) candidates.add(at.toLong());
			} else {
				for (int a = cx - REACH; a <= cx + REACH; a++)
					for (int b = cz - REACH; b <= cz + REACH; b++)
						if (p.method_41639(calc, a, b)) candidates.add(class_1923.toLong(a, b));
			}
		}
		List<Ref> out = new ArrayList<>();
		int x0 = chunk.method_8326(), z0 = chunk.method_8328();
		for (long c : candidates) {
			class_1923 at = new class_1923((int) c, (int) (c >> 32));
			for (var e : startsIn(calc, sets, at).entrySet()) {
				var pieces = e.getValue().method_44019().method_38714();
				if (pieces.method_38708()) continue;
				class_3341 bb = pieces.method_38712();
				if (bb.maxX() >= x0 && bb.minX() <= x0 + 15 && bb.maxZ() >= z0 && bb.minZ() <= z0 + 15) out.add(new Ref(e.getKey(), c));
			}
		}
		return out;
	}

	/** Stores a new chunk's structure starts and the references of the starts that reach it. */
	public static void fill(class_3218 world, class_2791 chunk) {
		class_7869 calc = world.method_14178().method_46642();
		chunk.starts().putAll(startsIn(calc, chunk.getPos()));
		for (Ref r : references(calc, chunk.getPos())) chunk.addReference(r.structure(), r.start());
	}

	/** Places, within the chunk, the marker of every structure reaching it whose step this is. */
	public static void mark(class_3218 world, class_2791 chunk, class_2893.class_2895 step) {
		class_7869 calc = world.method_14178().method_46642();
		for (var e : chunk.method_12179().entrySet()) {
			if (e.getKey().method_41616() != step) continue;
			for (long c : e.getValue()) {
				var start = startsIn(calc, new class_1923((int) c, (int) (c >> 32))).get(e.getKey());
				if (start != null) placeMarker(world, chunk, e.getKey(), start);
			}
		}
	}

	// == The marker ===============================================================================

	private static final Map<String, Optional<class_2680>> STATES = new ConcurrentHashMap<>();

	private static class_2680 state(String id) {
		if (id == null) return null;
		return STATES.computeIfAbsent(id, k -> class_7923.field_41175.method_17966(class_2960.of(k)).map(b -> b.method_9564())).orElse(null);
	}

	/**
	 * A plain marker of a start's footprint within one chunk: a floor at the position's height (filled under
	 * by up to eight blocks), the space over it cleared, a low wall on the footprint's edge and a few accent
	 * blocks. Villages are planks walled with cobblestone and hay; end cities purpur; fortresses nether bricks;
	 * bastions blackstone; strongholds a stone brick room.
	 */
	public static void placeMarker(class_5281 world, class_2791 chunk, class_3195 s, class_3195.class_7150 start) {
		var pieces = start.method_44019().method_38714();
		if (pieces.method_38708()) return;
		class_3341 bb = pieces.method_38712();
		class_1923 cp = chunk.getPos();
		int x0 = Math.max(bb.minX(), cp.method_8326()), x1 = Math.min(bb.maxX(), cp.method_8327());
		int z0 = Math.max(bb.minZ(), cp.method_8328()), z1 = Math.min(bb.maxZ(), cp.method_8329());
		if (x0 > x1 || z0 > z1) return;
		Def d = s instanceof Def def ? def : null;
		class_2680 floor = state(d != null ? d.floor : "minecraft:cobblestone"), wall = state(d != null ? d.wall : "minecraft:cobblestone");
		class_2680 accent = d != null ? state(d.accent) : null, air = state("minecraft:air");
		if (floor == null) return;
		if (wall == null) wall = floor;
		int y = start.comp_571().method_10264();
		// A room underground and in the Nether (walls as high as the cleared space), a yard elsewhere (a wall one high).
		boolean room = d != null && (d.kind == Kind.UNDERGROUND || d.kind == Kind.NETHER);
		int clear = room ? 4 : 5, wallHeight = room ? 4 : 1;
		long seed = world.method_8412();
		var p = new class_2338.class_2339();
		for (int x = x0; x <= x1; x++)
			for (int z = z0; z <= z1; z++) {
				boolean edge = x == bb.minX() || x == bb.maxX() || z == bb.minZ() || z == bb.maxZ();
				world.method_8652(p.method_10103(x, y - 1, z), floor, 2);
				for (int dy = 2; dy <= 9; dy++) {
					if (world.method_8320(p.method_10103(x, y - dy, z)).method_51366()) break;
					world.method_8652(p, wall, 2);
				}
				for (int h = 0; h < clear; h++) {
					class_2680 want = edge && h < wallHeight ? wall : air;
					if (want == null) continue;
					if (want == air && world.method_8320(p.method_10103(x, y + h, z)).method_26215()) continue;
					world.method_8652(p.method_10103(x, y + h, z), want, 2);
				}
				if (accent != null && !edge && (mix(seed, x, z) & 63) == 0) world.method_8652(p.method_10103(x, y, z), accent, 2);
			}
	}

	private static long mix(long seed, int x, int z) {
		long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL;
		h = (h ^ h >>> 31) * 0xBF58476D1CE4E5B9L;
		return h ^ h >>> 29;
	}
}
