// Stand-in for Minecraft's CheckedRandom (intermediary class_5820), written from the mod's callers: a
// 48-bit linear congruential generator in the manner of java.util.Random.
package net.minecraft;

public final class class_5820 implements class_5819 {
	private static final long MULT = 0x5DEECE66DL, ADD = 0xBL, MASK = (1L << 48) - 1;
	private long seed;

	public class_5820(long seed) {
		setSeed(seed);
	}

	@Override public void setSeed(long seed) { this.seed = (seed ^ MULT) & MASK; }

	private int next(int bits) {
		// A plain field: unlike Minecraft's CheckedRandom, which throws when two threads advance
		// it at once, this stub never checks.
		seed = seed * MULT + ADD & MASK;
		return (int) (seed >>> 48 - bits);
	}

	@Override public int nextInt() { return next(32); }

	@Override public int method_43048(int bound) {
		if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
		if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
		int bits, v;
		do {
			bits = next(31);
			v = bits % bound;
		} while (bits - v + (bound - 1) < 0);
		return v;
	}

	@Override public long nextLong() { return ((long) next(32) << 32) + next(32); }

	@Override public boolean nextBoolean() { return next(1) != 0; }

	@Override public float nextFloat() { return next(24) / (float) (1 << 24); }

	@Override public double nextDouble() { return (((long) next(26) << 27) + next(27)) * 0x1.0p-53; }
}
