// Stand-in for Minecraft's ChunkRandom (intermediary class_2919), written from the mod's callers: a
// random over a base generator, with the per-chunk seeding structure placement uses.
package net.minecraft;

public final class class_2919 implements class_5819 {
	private final class_5819 base;

	public class_2919(class_5819 base) {
		this.base = base;
	}

	/** setCarverSeed: two longs drawn from the world seed, mixed with the chunk coordinates. */
	public void method_12663(long worldSeed, int x, int z) {
		base.setSeed(worldSeed);
		long a = base.nextLong(), b = base.nextLong();
		base.setSeed((long) x * a ^ (long) z * b ^ worldSeed);
	}

	/** The seed of a placement region: the region's coordinates, the world seed and the set's salt. */
	public void setRegionSeed(long worldSeed, int regionX, int regionZ, int salt) {
		base.setSeed(regionX * 341873128712L + regionZ * 132897987541L + worldSeed + salt);
	}

	@Override public void setSeed(long seed) { base.setSeed(seed); }

	@Override public int nextInt() { return base.nextInt(); }

	@Override public int method_43048(int bound) { return base.method_43048(bound); }

	@Override public long nextLong() { return base.nextLong(); }

	@Override public boolean nextBoolean() { return base.nextBoolean(); }

	@Override public float nextFloat() { return base.nextFloat(); }

	@Override public double nextDouble() { return base.nextDouble(); }
}
