// Part of the host stand-in (Minecraft's world generation, plain): the biomes with their tags, a seeded noise, the
// terrain and biome source of each dimension, and the overworld's trees and plants. Written from the mod's callers.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_5281;
import net.minecraft.class_5455;
import net.minecraft.class_6544;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Generates each level's blocks as a plain heightmap: every column is filled from 2D gradient
 * noise (overworld hills, mountains and rivers; a Nether floor, roof and ledges over a lava sea;
 * End islands over the void), then given its biome's surface blocks, and the overworld also gets
 * trees, plants and snow. A Source serves both as the level's biome source and as its terrain:
 * populate() calls prepare() once per chunk, then column() and surface() for each column, and
 * writes the result into the chunk. Unlike Minecraft, which shapes terrain from 3D density noise,
 * these levels have no caves or ores.
 */
public final class Terrain {
	private Terrain() {}

	/** Which level a biome belongs to. */
	public enum Dim { OVERWORLD, NETHER, END }

	/** Every biome the host registers, with its temperature and tags. */
	public enum B {
		/**
		 * Only these biomes are registered, a few of the game's many. There are no cave biomes, no
		 * ocean variants by temperature and no others such as mushroom fields, so no source here
		 * ever gives them.
		 */
		PLAINS(.8f), SUNFLOWER_PLAINS(.8f), MEADOW(.5f, class_6908.field_36512), FOREST(.7f, class_6908.field_36517),
		BIRCH_FOREST(.6f, class_6908.field_36517), DARK_FOREST(.7f, class_6908.field_36517),
		TAIGA(.25f, class_6908.field_36515, class_6908.field_36517), SNOWY_TAIGA(-.5f, class_6908.field_36515), SNOWY_PLAINS(0f),
		DESERT(2f), BADLANDS(2f, class_6908.field_36513), SAVANNA(2f, class_6908.field_37392), JUNGLE(.95f, class_6908.field_36516),
		SWAMP(.8f), MANGROVE_SWAMP(.8f), WINDSWEPT_HILLS(.2f, class_6908.field_36512), STONY_PEAKS(1f, class_6908.field_36512),
		WINDSWEPT_GRAVELLY_HILLS(.2f), RIVER(.5f, class_6908.field_36511), FROZEN_RIVER(0f, class_6908.field_36511),
		OCEAN(.5f, class_6908.field_36509), DEEP_OCEAN(.5f, class_6908.field_36509), BEACH(.8f, class_6908.field_36510),
		SNOWY_BEACH(.05f, class_6908.field_36510), STONY_SHORE(.2f),
		NETHER_WASTES(Dim.NETHER, 2f), SOUL_SAND_VALLEY(Dim.NETHER, 2f), CRIMSON_FOREST(Dim.NETHER, 2f), WARPED_FOREST(Dim.NETHER, 2f),
		BASALT_DELTAS(Dim.NETHER, 2f),
		THE_END(Dim.END, .5f), END_HIGHLANDS(Dim.END, .5f), END_MIDLANDS(Dim.END, .5f), SMALL_END_ISLANDS(Dim.END, .5f), END_BARRENS(Dim.END, .5f);

		public final Dim dim;
		public final float temperature;
		final List<class_6862<class_1959>> tags = new ArrayList<>();

		@SafeVarargs
		B(float temperature, class_6862<class_1959>... tags) { this(Dim.OVERWORLD, temperature, tags); }

		@SafeVarargs
		B(Dim dim, float temperature, class_6862<class_1959>... tags) {
			this.dim = dim;
			this.temperature = temperature;
			this.tags.addAll(List.of(tags));
			this.tags.add(dim == Dim.OVERWORLD ? class_6908.IS_OVERWORLD : dim == Dim.NETHER ? class_6908.IS_NETHER : class_6908.field_37394);
		}

		public class_2960 id() { return class_2960.method_60655("minecraft", name().toLowerCase(java.util.Locale.ROOT)); }
	}

	/** Registers every biome (id, temperature, tags) into the registries; ids already there only get their tags. */
	public static void registerBiomes(class_5455 registries) {
		class_2378<class_1959> reg = registries.method_30530(class_7924.field_41236);
		for (B b : B.values()) {
			var ref = reg.entry(b.id());
			if (ref == null) ref = reg.add(b.id(), new class_1959(b.temperature));
			for (var t : b.tags) ref.bind(t);
		}
	}

	// == Blocks ===================================================================================

	/** Block ids asked for that the block registry does not hold (a fallback was used). */
	public static final Set<String> MISSING = ConcurrentHashMap.newKeySet();

	static class_2680 block(String... ids) {
		class_2246.field_10124.method_9564(); // makes sure the vanilla blocks are registered
		for (String id : ids) {
			var b = class_7923.field_41175.method_17966(class_2960.of(id));
			if (b.isPresent()) return b.get().method_9564();
			MISSING.add(id);
		}
		return null;
	}

	/** The block states the terrain is made of, looked up by id once. */
	static final class S {
		static final class_2680 AIR = class_2246.field_10124.method_9564(), STONE = block("minecraft:stone"),
			DEEPSLATE = block("minecraft:deepslate", "minecraft:stone"), BEDROCK = block("minecraft:bedrock", "minecraft:stone"),
			WATER = block("minecraft:water"), LAVA = block("minecraft:lava"), GRASS = block("minecraft:grass_block", "minecraft:dirt"),
			DIRT = block("minecraft:dirt"), PODZOL = block("minecraft:podzol", "minecraft:dirt"), SAND = block("minecraft:sand"),
			SANDSTONE = block("minecraft:sandstone", "minecraft:sand"), GRAVEL = block("minecraft:gravel"),
			RED_SAND = block("minecraft:red_sand", "minecraft:sand"), MUD = block("minecraft:mud", "minecraft:dirt"),
			SNOW_BLOCK = block("minecraft:snow_block", "minecraft:stone"), SNOW = block("minecraft:snow"),
			NETHERRACK = block("minecraft:netherrack"), SOUL_SAND = block("minecraft:soul_sand", "minecraft:netherrack"),
			SOUL_SOIL = block("minecraft:soul_soil", "minecraft:soul_sand", "minecraft:netherrack"),
			BASALT = block("minecraft:basalt", "minecraft:netherrack"), BLACKSTONE = block("minecraft:blackstone", "minecraft:netherrack"),
			CRIMSON_NYLIUM = block("minecraft:crimson_nylium", "minecraft:netherrack"),
			WARPED_NYLIUM = block("minecraft:warped_nylium", "minecraft:netherrack"), END_STONE = block("minecraft:end_stone"),
			SHORT_GRASS = block("minecraft:short_grass", "minecraft:grass"), FERN = block("minecraft:fern"),
			DANDELION = block("minecraft:dandelion"), POPPY = block("minecraft:poppy"), CORNFLOWER = block("minecraft:cornflower", "minecraft:poppy"),
			DEAD_BUSH = block("minecraft:dead_bush"), CACTUS = block("minecraft:cactus");
		static final class_2680 TERRACOTTA = block("minecraft:terracotta", "minecraft:red_sand", "minecraft:sand");
		static final class_2680[] BANDS = {
			TERRACOTTA, or("minecraft:orange_terracotta"), or("minecraft:orange_terracotta"), TERRACOTTA, or("minecraft:yellow_terracotta"),
			TERRACOTTA, or("minecraft:red_terracotta"), TERRACOTTA, TERRACOTTA, or("minecraft:white_terracotta"),
			or("minecraft:light_gray_terracotta"), TERRACOTTA, or("minecraft:brown_terracotta"), or("minecraft:orange_terracotta"),
			TERRACOTTA, or("minecraft:red_terracotta") };

		private static class_2680 or(String id) {
			class_2680 s = block(id);
			return s == null ? TERRACOTTA : s;
		}
	}

	/** A tree's log and leaves. */
	record Wood(class_2680 log, class_2680 leaves) {
		static Wood of(String name) {
			return new Wood(block("minecraft:" + name + "_log", "minecraft:oak_log"), block("minecraft:" + name + "_leaves", "minecraft:oak_leaves"));
		}
	}

	static final class W {
		static final Wood OAK = Wood.of("oak"), BIRCH = Wood.of("birch"), SPRUCE = Wood.of("spruce"), JUNGLE = Wood.of("jungle"),
			ACACIA = Wood.of("acacia"), MANGROVE = Wood.of("mangrove"), DARK_OAK = Wood.of("dark_oak");
	}

	// == Noise ====================================================================================

	static long mix(long z) {
		z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
		z = (z ^ (z >>> 33)) * 0xc4ceb9fe1a85ec53L;
		return z ^ (z >>> 33);
	}

	/** 2D gradient noise on a unit lattice whose corners are hashed with the seed; values about -1..1. */
	static final class Noise {
		private static final double[] GX = new double[16], GZ = new double[16];
		static {
			for (int i = 0; i < 16; i++) {
				GX[i] = Math.cos(i * Math.PI / 8);
				GZ[i] = Math.sin(i * Math.PI / 8);
			}
		}
		private final long seed;

		Noise(long seed, long salt) { this.seed = mix(seed ^ mix(salt * 0x9E3779B97F4A7C15L)); }

		private double corner(int ix, int iz, double dx, double dz) {
			int h = (int) mix(seed + ix * 0x632BE59BD9B4E019L + iz * 0x85157AF5L * 0x9E3779B97F4A7C15L) & 15;
			return GX[h] * dx + GZ[h] * dz;
		}

		private static double fade(double t) { return t * t * t * (t * (t * 6 - 15) + 10); }

		double at(double x, double z) {
			int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
			double fx = x - ix, fz = z - iz, u = fade(fx), v = fade(fz);
			double a = corner(ix, iz, fx, fz), b = corner(ix + 1, iz, fx - 1, fz);
			double c = corner(ix, iz + 1, fx, fz - 1), d = corner(ix + 1, iz + 1, fx - 1, fz - 1);
			double ab = a + u * (b - a), cd = c + u * (d - c);
			return (ab + v * (cd - ab)) * 1.414;
		}

		/** Octaves halving in size from the given scale in blocks, weighted 1, 1/2, 1/4 ... and normalised. */
		double fbm(double x, double z, double scale, int octaves) {
			double sum = 0, amp = 1, total = 0, f = 1 / scale;
			for (int o = 0; o < octaves; o++) {
				sum += amp * at(x * f + o * 17.31, z * f - o * 23.77);
				total += amp;
				amp *= .5;
				f *= 2;
			}
			return sum / total;
		}
	}

	static double clamp01(double v) { return v < 0 ? 0 : v > 1 ? 1 : v; }

	static double smooth(double v) {
		v = clamp01(v);
		return v * v * (3 - 2 * v);
	}

	/** A small deterministic random (SplitMix64). */
	static final class Rng {
		private long s;

		Rng(long s) { this.s = s; }

		long next() { return mix(s += 0x9E3779B97F4A7C15L); }

		int nextInt(int n) { return (int) ((next() >>> 33) % n); }

		double nextDouble() { return (next() >>> 11) * 0x1.0p-53; }
	}

	// == Biome sources with their terrain ========================================================

	/** The biome source of a level, which also shapes its terrain; class_3754 delegates to it. */
	public abstract static class Source extends class_1966 {
		protected final long seed;
		private final class_6880<class_1959>[] entries;
		private final Set<class_6880<class_1959>> possible;
		private final int bottomY, height, seaLevel;
		private final boolean ceiling;

		@SuppressWarnings("unchecked")
		Source(long seed, class_5455 registries, Dim dim, int bottomY, int height, int seaLevel, boolean ceiling) {
			this.seed = seed;
			this.bottomY = bottomY;
			this.height = height;
			this.seaLevel = seaLevel;
			this.ceiling = ceiling;
			class_2378<class_1959> reg = registries.method_30530(class_7924.field_41236);
			if (reg.entry(B.PLAINS.id()) == null) registerBiomes(registries);
			entries = new class_6880[B.values().length];
			Set<class_6880<class_1959>> set = new LinkedHashSet<>();
			for (B b : B.values()) {
				entries[b.ordinal()] = reg.entry(b.id());
				if (b.dim == dim) set.add(entries[b.ordinal()]);
			}
			possible = Collections.unmodifiableSet(set);
		}

		public int bottomY() { return bottomY; }

		public int height() { return height; }

		public int seaLevel() { return seaLevel; }

		public boolean hasCeiling() { return ceiling; }

		/** The biome at a block column (biomes here do not change with height). */
		public abstract B biomeAt(int x, int z);

		/** The biome the quarter grid gives a block column: that of the middle of its 4x4 cell. */
		public B biomeOf(int x, int z) { return biomeAt((x >> 2) * 4 + 2, (z >> 2) * 4 + 2); }

		@Override public Set<class_6880<class_1959>> method_28443() { return possible; }

		/**
		 * Takes quarter coordinates, as the game's method does, but ignores y and the noise
		 * sampler, which the game's multi-noise source reads. Every height of a column therefore
		 * gets the biome at the middle of its 4x4 cell.
		 */
		@Override public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
			return entries[biomeAt(x * 4 + 2, z * 4 + 2).ordinal()];
		}

		/** Fills out (index y - bottomY) with the base column: the level's stone, its sea's fluid and air. */
		public abstract void column(int x, int z, class_2680[] out);

		/** Turns a base column into the finished one: surface blocks, bedrock. */
		abstract void surface(int x, int z, class_2680[] col, Ctx ctx);

		/** What surface() may need about the chunk being filled. */
		static class Ctx {
			int x0, z0;
			B[] biomes = new B[16];
			int[] heights;
		}

		void prepare(Ctx ctx) {
			for (int i = 0; i < 16; i++) ctx.biomes[i] = biomeAt(ctx.x0 + (i & 3) * 4 + 2, ctx.z0 + (i >> 2) * 4 + 2);
		}

		/** Fills a new chunk with the base columns and their surface blocks. */
		public void populate(class_2791 chunk) {
			Ctx ctx = new Ctx();
			ctx.x0 = chunk.getPos().method_8326();
			ctx.z0 = chunk.getPos().method_8328();
			prepare(ctx);
			class_2680 air = S.AIR; // (registers the blocks before the chunk is read)
			boolean fresh = chunk.getBlockState(ctx.x0, bottomY + height - 1, ctx.z0) == air; // a new chunk reads air: skip writing air
			class_2680[] col = new class_2680[height];
			for (int dz = 0; dz < 16; dz++)
				for (int dx = 0; dx < 16; dx++) {
					int x = ctx.x0 + dx, z = ctx.z0 + dz;
					column(x, z, col);
					surface(x, z, col, ctx);
					for (int i = 0; i < height; i++) {
						class_2680 s = col[i];
						if (s != air || !fresh) chunk.setBlockState(x, bottomY + i, z, s);
					}
				}
		}

		/** The level's own decoration of a chunk in a step; none by default. */
		public void decorate(class_5281 world, class_1923 chunk, class_2893.class_2895 step) {
		}

		/** A hash of a block position with the seed, 0..1. */
		double hash01(int x, int y, int z, long salt) {
			return (mix(seed ^ salt ^ x * 0x632BE59BD9B4E019L ^ z * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL) >>> 11) * 0x1.0p-53;
		}
	}

	// == Overworld ================================================================================

	/** Hills, mountains with peaks of 120-200, rivers, oceans and beaches; biomes by climate. */
	public static final class Overworld extends Source {
		static final int SEA = 63, WATER_TOP = SEA - 1;
		private final Noise cont, eros, ridge, detail, river, width, temp, humid, weird;

		public Overworld(long seed, class_5455 registries) {
			super(seed, registries, Dim.OVERWORLD, -64, 384, SEA, false);
			cont = new Noise(seed, 1);
			eros = new Noise(seed, 2);
			ridge = new Noise(seed, 3);
			detail = new Noise(seed, 4);
			river = new Noise(seed, 5);
			width = new Noise(seed, 6);
			temp = new Noise(seed, 7);
			humid = new Noise(seed, 8);
			weird = new Noise(seed, 9);
		}

		/** The shape of a column: its surface height and the noises the biome needs. */
		record Shape(double height, double cont, double eros, double river) {
			int top() { return (int) Math.floor(height); }
		}

		double riverNoise(double x, double z) {
			return river.at(x / 800, z / 800) + .15 * river.at(x / 220 + 40.5, z / 220 - 11.25);
		}

		public Shape shape(int x, int z) {
			double r = Math.sqrt((double) x * x + (double) z * z);
			// land is favoured around the centre, so the spawn is seldom at sea
			double c0 = cont.fbm(x, z, 1500, 4), c = c0 + .25 * clamp01(1 - r / 1400) - .02;
			double e = eros.fbm(x, z, 700, 3);
			double h;
			if (c < -.3) h = Math.max(30, 50 - (-.3 - c) * 75);
			else if (c < -.12) h = 50 + (c + .3) / .18 * 13;
			else h = 63 + 22 * smooth((c + .12) / .8);
			double landness = smooth((c + .12) / .1);
			// rolling hills, higher where erosion is low
			double amp = 6 + 24 * clamp01(.6 - e * 1.2);
			h += landness * (amp * (.45 + .9 * detail.fbm(x, z, 130, 3)) + 1.5 + 1.5 * detail.at(x / 28.0 + 500.5, z / 28.0));
			if (c >= -.12 && h < SEA) h = SEA + .2 * (h - SEA) + .5; // no lakes inland: low ground stays just above the sea
			// mountains: on inland ground of low erosion, along ridges
			double m = smooth(c0 / .25) * smooth((-.12 - e) / .25);
			if (m > 0) {
				double rg = clamp01(1 - 1.8 * Math.abs(ridge.fbm(x, z, 520, 3)));
				h += m * (15 + 145 * rg * rg);
			}
			if (h > 185) h = 185 + (h - 185) * .35;
			// rivers: the zero line of a noise, a channel 12-30 wide with a valley along it
			double d = 1e9, hw = 0;
			double fade = smooth((c + .22) / .1);
			if (fade > 0) {
				double n = riverNoise(x, z), gx = riverNoise(x + 1, z) - n, gz = riverNoise(x, z + 1) - n;
				d = Math.abs(n) / Math.max(1e-9, Math.sqrt(gx * gx + gz * gz));
				hw = 6 + 9 * clamp01(.5 + width.at(x / 700.0, z / 700.0));
				if (h > WATER_TOP) {
					double target;
					if (d < hw) {
						double k = d / hw;
						target = WATER_TOP - 1.5 - 4.5 * (1 - k * k);
					} else {
						double bank = 5 + .6 * (h - SEA);
						target = SEA + .5 + (h - SEA) * smooth((d - hw) / bank);
					}
					if (target < h) h += (target - h) * fade;
				}
			}
			return new Shape(h, c, e, fade > .5 ? d - hw : 1e9);
		}

		public int height(int x, int z) { return shape(x, z).top(); }

		@Override public B biomeAt(int x, int z) {
			Shape s = shape(x, z);
			int h = s.top();
			double t = temp.fbm(x, z, 1000, 2), hu = humid.fbm(x, z, 800, 2), w = weird.fbm(x, z, 450, 2);
			if (s.river < 1.5 && h <= SEA) return t < -.3 ? B.FROZEN_RIVER : B.RIVER;
			if (h < WATER_TOP) return h < 42 ? B.DEEP_OCEAN : B.OCEAN;
			if (s.cont < -.09 && h <= 66) return s.eros < -.3 ? B.STONY_SHORE : t < -.3 ? B.SNOWY_BEACH : B.BEACH;
			if (h >= 150) return B.STONY_PEAKS;
			if (h >= 108) return w > .2 ? B.WINDSWEPT_GRAVELLY_HILLS : hu > .1 && h < 130 ? B.MEADOW : B.WINDSWEPT_HILLS;
			boolean low = h <= 67;
			if (t < -.3) return hu > 0 ? B.SNOWY_TAIGA : B.SNOWY_PLAINS;
			if (t < -.12) return hu < -.2 ? B.PLAINS : B.TAIGA;
			if (t < .12) {
				if (hu < -.22) return B.PLAINS;
				if (hu < -.1) return w > 0 ? B.SUNFLOWER_PLAINS : B.PLAINS;
				if (hu < .1) return B.FOREST;
				if (hu < .22) return B.BIRCH_FOREST;
				return low ? B.SWAMP : B.DARK_FOREST;
			}
			if (t < .3) {
				if (hu < -.1) return B.SAVANNA;
				if (hu < .15) return w > 0 ? B.FOREST : B.PLAINS;
				return hu > .28 && low ? B.MANGROVE_SWAMP : B.JUNGLE;
			}
			if (hu < .05) return w > .05 ? B.BADLANDS : B.DESERT;
			return hu < .22 ? B.SAVANNA : B.JUNGLE;
		}

		@Override public void column(int x, int z, class_2680[] out) {
			int h = Math.min(height(x, z), 319), i = 0, n = out.length;
			for (; i <= h + 64; i++) out[i] = S.STONE;
			for (; i <= WATER_TOP + 64; i++) out[i] = S.WATER;
			for (; i < n; i++) out[i] = S.AIR;
		}

		@Override void prepare(Ctx ctx) {
			super.prepare(ctx);
			ctx.heights = new int[18 * 18];
			for (int dz = -1; dz <= 16; dz++)
				for (int dx = -1; dx <= 16; dx++) ctx.heights[(dz + 1) * 18 + dx + 1] = height(ctx.x0 + dx, ctx.z0 + dz);
		}

		@Override void surface(int x, int z, class_2680[] col, Ctx ctx) {
			int lx = x - ctx.x0, lz = z - ctx.z0, k = (lz + 1) * 18 + lx + 1;
			int[] hs = ctx.heights;
			int h = hs[k];
			int slope = Math.max(Math.max(Math.abs(hs[k - 1] - h), Math.abs(hs[k + 1] - h)), Math.max(Math.abs(hs[k - 18] - h), Math.abs(hs[k + 18] - h)));
			B b = ctx.biomes[(lz >> 2) * 4 + (lx >> 2)];
			boolean wet = h < WATER_TOP;
			for (int y = Math.max(h - 24, -64); y <= h; y++) {
				class_2680 s = top(b, h - y, h, y, slope, wet, x, z);
				if (s != null) col[y + 64] = s;
			}
			for (int y = -64; y < 0; y++) col[y + 64] = S.DEEPSLATE;
			for (int y = 0; y < 8; y++) if (hash01(x, y, z, 11) * 8 > y && y <= h) col[y + 64] = S.DEEPSLATE;
			col[0] = S.BEDROCK;
			for (int y = 1; y < 5; y++) if (hash01(x, y, z, 12) * 5 > y) col[y] = S.BEDROCK;
		}

		/** The surface block of a biome at a depth below the top (0 is the top block), or null for stone. */
		private class_2680 top(B b, int depth, int h, int y, int slope, boolean wet, int x, int z) {
			switch (b) {
				case DESERT: return depth < 4 ? S.SAND : depth < 7 ? S.SANDSTONE : null;
				case BEACH, SNOWY_BEACH: return depth < 4 ? S.SAND : depth < 6 ? S.SANDSTONE : null;
				case STONY_SHORE: return null;
				case STONY_PEAKS: return h >= 170 && depth < 2 && slope < 5 ? S.SNOW_BLOCK : null;
				case BADLANDS:
					if (depth == 0 && slope <= 2 && !wet) return S.RED_SAND;
					return depth < 20 ? S.BANDS[Math.floorMod(y + (int) (3 * weird.at(y / 30.0, 7.5)), S.BANDS.length)] : null;
				case MANGROVE_SWAMP: return depth < 4 ? S.MUD : null;
				case WINDSWEPT_GRAVELLY_HILLS: return slope >= 4 ? null : depth < 3 ? S.GRAVEL : null;
				case WINDSWEPT_HILLS: if (slope >= 4) return null; break;
				case OCEAN, DEEP_OCEAN: return depth < 3 ? h < 45 ? S.GRAVEL : S.SAND : null;
				case RIVER: if (wet) return depth < 3 ? S.SAND : null; break;
				case FROZEN_RIVER: if (wet) return depth < 3 ? S.GRAVEL : null; break;
				default: break;
			}
			if (wet) return depth < 3 ? h > 55 ? S.DIRT : S.GRAVEL : null;
			if (slope >= 8 && h > 90) return null;
			return depth == 0 ? (b == B.TAIGA || b == B.SNOWY_TAIGA) && hash01(x, 0, z, 13) < .1 ? S.PODZOL : S.GRASS : depth < 4 ? S.DIRT : null;
		}

		// -- trees and plants --

		@Override public void decorate(class_5281 world, class_1923 cp, class_2893.class_2895 step) {
			// Only the vegetal step does anything here, placing hand-built trees, plants and snow.
			// The game places ores, lakes, springs and its configured features across all of its
			// steps.
			if (step != class_2893.class_2895.VEGETAL_DECORATION) return;
			Rng r = new Rng(mix(seed ^ cp.field_9181 * 0x632BE59BD9B4E019L ^ cp.field_9180 * 0x9E3779B97F4A7C15L ^ 0x7EE5L));
			int x0 = cp.method_8326(), z0 = cp.method_8328();
			B centre = biomeOf(cp.method_33940(), cp.method_33942());
			double trees = trees(centre);
			int n = (int) trees + (r.nextDouble() < trees - (int) trees ? 1 : 0);
			for (int i = 0; i < n; i++) {
				int x = x0 + r.nextInt(16), z = z0 + r.nextInt(16);
				B b = biomeOf(x, z);
				if (trees(b) <= 0) continue;
				tree(world, b, x, height(x, z), z, r);
			}
			int plants = plants(centre);
			for (int i = 0; i < plants; i++) {
				int x = x0 + r.nextInt(16), z = z0 + r.nextInt(16);
				plant(world, biomeOf(x, z), x, height(x, z), z, r);
			}
			// snow on the ground and the trees of cold biomes and high peaks
			for (int dz = 0; dz < 16; dz++)
				for (int dx = 0; dx < 16; dx++) {
					int x = x0 + dx, z = z0 + dz;
					B b = biomeOf(x, z);
					// Snow is laid during the vegetal step here. The game lays its snow in a later
					// top-layer step, where it also freezes water to ice; water here is never
					// frozen.
					if (b.temperature > .15f && b != B.STONY_PEAKS) continue;
					int h = height(x, z);
					if (b == B.STONY_PEAKS && h < 165 || S.SNOW == null) continue;
					for (int y = h + 12; y >= h; y--) {
						class_2680 s = world.method_8320(new class_2338(x, y, z));
						if (s.method_26215()) continue;
						if (y < h + 12 && (s.method_26204() instanceof net.minecraft.class_2397 || s.method_51366() && s.method_26234(world, new class_2338(x, y, z))))
							world.method_8652(new class_2338(x, y + 1, z), S.SNOW, 2);
						break;
					}
				}
		}

		/** Trees per chunk. */
		private static double trees(B b) {
			return switch (b) {
				case FOREST, BIRCH_FOREST -> 6;
				case DARK_FOREST -> 9;
				case TAIGA -> 5;
				case SNOWY_TAIGA -> 2.5;
				case JUNGLE -> 8;
				case MANGROVE_SWAMP -> 4;
				case SWAMP -> 2;
				case SAVANNA -> .8;
				case WINDSWEPT_HILLS -> .6;
				case PLAINS, MEADOW -> .2;
				case SUNFLOWER_PLAINS, SNOWY_PLAINS -> .1;
				default -> 0;
			};
		}

		/** Plants tried per chunk. */
		private static int plants(B b) {
			return switch (b) {
				case PLAINS, SUNFLOWER_PLAINS, MEADOW, JUNGLE, SAVANNA -> 24;
				case FOREST, BIRCH_FOREST, TAIGA, SWAMP, WINDSWEPT_HILLS -> 10;
				case DARK_FOREST -> 4;
				case DESERT, BADLANDS -> 3;
				default -> 0;
			};
		}

		private static boolean soil(class_2680 s) {
			return s == S.GRASS || s == S.DIRT || s == S.PODZOL || s == S.MUD;
		}

		private static boolean free(class_2680 s) {
			return s.method_26215() || s.method_45474() && s.method_26227().method_15769();
		}

		private void plant(class_5281 w, B b, int x, int h, int z, Rng r) {
			class_2338 ground = new class_2338(x, h, z), at = new class_2338(x, h + 1, z);
			class_2680 g = w.method_8320(ground);
			if (!w.method_8320(at).method_26215()) return;
			class_2680 p;
			if (b == B.DESERT || b == B.BADLANDS) {
				if (g != S.SAND && g != S.RED_SAND) return;
				if (b == B.DESERT && r.nextInt(3) == 0 && S.CACTUS != null) {
					int tall = 1 + r.nextInt(3);
					for (int i = 1; i <= tall; i++) if (w.method_8320(new class_2338(x, h + i, z)).method_26215()) w.method_8652(new class_2338(x, h + i, z), S.CACTUS, 2);
					return;
				}
				p = S.DEAD_BUSH;
			} else {
				if (g != S.GRASS) return;
				int k = r.nextInt(10);
				if (b == B.TAIGA || b == B.JUNGLE) p = k < 4 ? S.FERN : S.SHORT_GRASS;
				else if (b == B.MEADOW || b == B.SUNFLOWER_PLAINS) p = k < 2 ? S.DANDELION : k < 4 ? S.POPPY : k < 5 ? S.CORNFLOWER : S.SHORT_GRASS;
				else p = k == 0 ? S.DANDELION : k == 1 && b != B.SWAMP ? S.POPPY : S.SHORT_GRASS;
			}
			if (p != null) w.method_8652(at, p, 2);
		}

		private void tree(class_5281 w, B b, int x, int h, int z, Rng r) {
			class_2338 ground = new class_2338(x, h, z);
			class_2680 g = w.method_8320(ground);
			if (!soil(g)) return;
			class_2680 above = w.method_8320(new class_2338(x, h + 1, z));
			boolean mangrove = b == B.MANGROVE_SWAMP;
			if (!above.method_26215() && !(mangrove && !above.method_26227().method_15769())) return;
			Wood wood;
			int kind = r.nextInt(10);
			switch (b) {
				case BIRCH_FOREST -> wood = W.BIRCH;
				case FOREST -> wood = kind < 2 ? W.BIRCH : W.OAK;
				case DARK_FOREST -> wood = kind < 8 ? W.DARK_OAK : W.OAK;
				case TAIGA, SNOWY_TAIGA, SNOWY_PLAINS -> wood = W.SPRUCE;
				case WINDSWEPT_HILLS -> wood = kind < 5 ? W.SPRUCE : W.OAK;
				case JUNGLE -> wood = kind < 8 ? W.JUNGLE : W.OAK;
				case SAVANNA -> wood = W.ACACIA;
				case MANGROVE_SWAMP -> wood = W.MANGROVE;
				default -> wood = W.OAK;
			}
			if (wood.log() == null || wood.leaves() == null) return;
			int tall = 4 + r.nextInt(wood == W.BIRCH || wood == W.JUNGLE || wood == W.DARK_OAK || wood == W.SPRUCE ? 4 : 3);
			if (h + tall + 3 > 319) return;
			if (g == S.GRASS) w.method_8652(ground, S.DIRT, 2);
			int tx = x, tz = z;
			for (int i = 1; i <= tall; i++) {
				if (wood == W.ACACIA && i == tall - 1) {
					// an acacia bends once to a side near its top
					int dir = r.nextInt(4);
					tx += dir == 0 ? 1 : dir == 1 ? -1 : 0;
					tz += dir == 2 ? 1 : dir == 3 ? -1 : 0;
				}
				class_2338 p = new class_2338(tx, h + i, tz);
				class_2680 s = w.method_8320(p);
				if (free(s) || s == wood.leaves() || mangrove && !s.method_26227().method_15769()) w.method_8652(p, wood.log(), 2);
				else return;
			}
			int top = h + tall;
			if (wood == W.SPRUCE) {
				// a cone: a tip above the top, then rings alternating 2 and 1 wide down to three above the ground
				for (int y = top + 1; y >= h + 3; y--) {
					int k = top + 1 - y;
					leaves(w, wood, tx, y, tz, k == 0 ? 0 : k <= 2 ? 1 : k % 2 == 1 ? 2 : 1, r);
				}
			} else if (wood == W.ACACIA) {
				leaves(w, wood, tx, top, tz, 2, r);
				leaves(w, wood, tx, top + 1, tz, 1, r);
			} else {
				int wide = wood == W.DARK_OAK || wood == W.JUNGLE ? 3 : 2;
				leaves(w, wood, tx, top - 2, tz, wide, r);
				leaves(w, wood, tx, top - 1, tz, 2, r);
				leaves(w, wood, tx, top, tz, 1, r);
				leaves(w, wood, tx, top + 1, tz, 1, r);
			}
		}

		/** A ring of leaves around a trunk, corners trimmed; only into air and plants. */
		private void leaves(class_5281 w, Wood wood, int cx, int y, int cz, int radius, Rng r) {
			for (int dx = -radius; dx <= radius; dx++)
				for (int dz = -radius; dz <= radius; dz++) {
					if (radius > 0 && Math.abs(dx) == radius && Math.abs(dz) == radius && (radius == 1 || r.nextInt(2) == 0)) continue;
					if (radius == 1 && (dx != 0 || dz != 0) && Math.abs(dx) + Math.abs(dz) == 2) continue;
					class_2338 p = new class_2338(cx + dx, y, cz + dz);
					if (free(w.method_8320(p))) w.method_8652(p, wood.leaves(), 2);
				}
		}
	}

	// == Nether ===================================================================================

	/** Netherrack between a floor (y 20-85) and a roof (y 100-127), ledges between, a lava sea up to y 31. */
	public static final class Nether extends Source {
		static final int LAVA_TOP = 31, ROOF = 127;
		private final Noise floorN, roofN, shelfN, shelfY, biomeA, biomeB, mottle;

		/**
		 * This source keeps the empty decorate() of Source, so no Nether features such as
		 * glowstone or fungi are placed, unlike the game.
		 */
		public Nether(long seed, class_5455 registries) {
			super(seed, registries, Dim.NETHER, 0, 256, 32, true);
			floorN = new Noise(seed, 21);
			roofN = new Noise(seed, 22);
			shelfN = new Noise(seed, 23);
			shelfY = new Noise(seed, 24);
			biomeA = new Noise(seed, 25);
			biomeB = new Noise(seed, 26);
			mottle = new Noise(seed, 27);
		}

		public int floor(int x, int z) {
			return (int) Math.max(12, Math.min(88, 46 + 55 * floorN.fbm(x, z, 170, 3)));
		}

		public int roof(int x, int z) {
			return (int) Math.max(98, Math.min(124, 112 + 16 * roofN.fbm(x, z, 110, 2)));
		}

		@Override public B biomeAt(int x, int z) {
			double a = biomeA.fbm(x, z, 380, 2), b = biomeB.fbm(x, z, 380, 2);
			if (a > .25) return B.BASALT_DELTAS;
			if (a < -.25) return B.SOUL_SAND_VALLEY;
			if (b > .2) return B.CRIMSON_FOREST;
			if (b < -.2) return B.WARPED_FOREST;
			return B.NETHER_WASTES;
		}

		@Override public void column(int x, int z, class_2680[] out) {
			int f = floor(x, z), c = roof(x, z);
			if (c - f < 5) f = c; // a pillar where floor and roof nearly meet
			for (int y = 0; y < out.length; y++)
				out[y] = y <= f || y >= c && y <= ROOF ? S.NETHERRACK : y > ROOF ? S.AIR : y <= LAVA_TOP ? S.LAVA : S.AIR;
			double s = shelfN.fbm(x, z, 90, 2);
			if (s > .22) {
				int mid = (int) (70 + 22 * shelfY.fbm(x, z, 200, 2)), th = (int) ((s - .22) * 40);
				int lo = mid - th / 2, hi = mid + (th + 1) / 2;
				if (lo > f + 4 && hi < c - 4) for (int y = lo; y <= hi; y++) out[y] = S.NETHERRACK;
			}
		}

		@Override void surface(int x, int z, class_2680[] col, Ctx ctx) {
			B b = ctx.biomes[((z - ctx.z0) >> 2) * 4 + ((x - ctx.x0) >> 2)];
			for (int y = ROOF; y > 0; y--) {
				// a floor: netherrack with open space above it
				if (col[y] != S.NETHERRACK || col[y + 1] != S.AIR && col[y + 1] != S.LAVA || y == ROOF) continue;
				boolean under = col[y + 1] == S.LAVA;
				for (int d = 0; d < 3 && y - d > 0 && col[y - d] == S.NETHERRACK; d++) {
					class_2680 s = switch (b) {
						case SOUL_SAND_VALLEY -> d == 0 && mottle.at(x / 6.0, z / 6.0) > 0 ? S.SOUL_SAND : S.SOUL_SOIL;
						case BASALT_DELTAS -> mottle.at(x / 5.0, (z + y) / 5.0) > 0 ? S.BASALT : S.BLACKSTONE;
						case CRIMSON_FOREST -> d == 0 && !under ? S.CRIMSON_NYLIUM : null;
						case WARPED_FOREST -> d == 0 && !under ? S.WARPED_NYLIUM : null;
						default -> null;
					};
					if (s != null) col[y - d] = s;
				}
			}
			col[0] = col[ROOF] = S.BEDROCK;
			for (int y = 1; y < 5; y++) {
				if (hash01(x, y, z, 31) * 5 > y) col[y] = S.BEDROCK;
				if (hash01(x, ROOF - y, z, 32) * 5 > y && col[ROOF - y] != S.AIR && col[ROOF - y] != S.LAVA) col[ROOF - y] = S.BEDROCK;
			}
		}
	}

	// == End ======================================================================================

	/** The main island (radius ~100 at y 50-65) and, beyond 1000 blocks, outer islands 30-100 across over the void. */
	public static final class End extends Source {
		static final int CELL = 88, RING = 1000;
		private final Noise shape, bumps;

		/**
		 * This source keeps the empty decorate() of Source, so no chorus plants or obsidian
		 * pillars are placed, unlike the game.
		 */
		public End(long seed, class_5455 registries) {
			super(seed, registries, Dim.END, 0, 256, 0, false);
			shape = new Noise(seed, 41);
			bumps = new Noise(seed, 42);
		}

		/** The island under a column: {top, bottom, closeness 0..1 to its middle (below 0: void)}. */
		public double[] island(int x, int z) {
			double d = Math.sqrt((double) x * x + (double) z * z);
			double best = -1, base = 0;
			if (d < 200) {
				double rr = 100 * (1 + .12 * shape.at(x / 24.0, z / 24.0));
				best = 1 - d / rr;
				base = 50;
			} else if (d > RING - 80) {
				int i0 = Math.floorDiv(x - 70, CELL), i1 = Math.floorDiv(x + 70, CELL), j0 = Math.floorDiv(z - 70, CELL), j1 = Math.floorDiv(z + 70, CELL);
				for (int i = i0; i <= i1; i++)
					for (int j = j0; j <= j1; j++) {
						long h = mix(seed ^ i * 0x632BE59BD9B4E019L ^ j * 0x9E3779B97F4A7C15L ^ 0xE4DL);
						double cx = i * CELL + CELL / 2.0 + ((h & 0xFF) / 255.0 - .5) * 28, cz = j * CELL + CELL / 2.0 + (((h >>> 8) & 0xFF) / 255.0 - .5) * 28;
						if (cx * cx + cz * cz < (double) RING * RING) continue;
						double r = 15 + 35 * (((h >>> 16) & 0xFF) / 255.0);
						double rr = r * (1 + .18 * shape.at(x / 20.0, z / 20.0));
						double t = 1 - Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz)) / rr;
						if (t > best) {
							best = t;
							base = 48 + 16 * (((h >>> 24) & 0xFF) / 255.0);
						}
					}
			}
			if (best <= 0) return new double[] { 0, 0, best };
			double top = base + 14 * Math.sqrt(best) + 1.5 * bumps.at(x / 16.0, z / 16.0);
			double bottom = top - (2 + 38 * Math.pow(best, 1.2));
			return new double[] { top, Math.max(1, bottom), best };
		}

		@Override public B biomeAt(int x, int z) {
			double d = Math.sqrt((double) x * x + (double) z * z);
			if (d < 400) return B.THE_END;
			if (d < RING) return B.SMALL_END_ISLANDS;
			double t = island(x, z)[2];
			return t > .45 ? B.END_HIGHLANDS : t > .15 ? B.END_MIDLANDS : t > -.2 ? B.END_BARRENS : B.SMALL_END_ISLANDS;
		}

		@Override public void column(int x, int z, class_2680[] out) {
			double[] is = island(x, z);
			int top = (int) is[0], bottom = (int) is[1];
			for (int y = 0; y < out.length; y++) out[y] = is[2] > 0 && y >= bottom && y <= top ? S.END_STONE : S.AIR;
		}

		@Override void prepare(Ctx ctx) {
		}

		@Override void surface(int x, int z, class_2680[] col, Ctx ctx) {
		}
	}
}
