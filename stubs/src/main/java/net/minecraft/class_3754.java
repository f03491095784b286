// Stand-in for Minecraft's NoiseChunkGenerator (intermediary class_3754), written from the mod's callers and the host
// stand-in's needs: a chunk generator whose terrain and biomes come from seeded noise (net.minecraft.server.Terrain).
package net.minecraft;

import net.minecraft.server.Terrain;

public final class class_3754 extends class_2794 {
	private final Terrain.Source source;

	private class_3754(Terrain.Source source) {
		super(source);
		this.source = source;
	}

	/** y -64..319, sea level 63: hills, mountains, rivers, oceans, biomes by climate, trees. */
	public static class_3754 overworld(long seed, class_5455 registries) { return new class_3754(new Terrain.Overworld(seed, registries)); }

	/** y 0..255, roofed at 127, lava sea up to y 31. */
	public static class_3754 nether(long seed, class_5455 registries) { return new class_3754(new Terrain.Nether(seed, registries)); }

	/** y 0..255: the main island, void, outer islands beyond 1000 blocks. */
	public static class_3754 end(long seed, class_5455 registries) { return new class_3754(new Terrain.End(seed, registries)); }

	public Terrain.Source source() { return source; }

	public int bottomY() { return source.bottomY(); }

	public int height() { return source.height(); }

	public boolean hasCeiling() { return source.hasCeiling(); }

	public int seaLevel() { return source.seaLevel(); }

	public class_2874 dimension() { return new class_2874(hasCeiling(), bottomY(), height()); }

	@Override public class_4966 method_26261(int x, int z, class_5539 view, class_7138 noise) {
		class_2680[] states = new class_2680[source.height()];
		source.column(x, z, states);
		return new class_4966(source.bottomY(), states);
	}

	@Override public void populateNoise(class_2791 chunk, class_7138 noise) { source.populate(chunk); }

	@Override public void decorate(class_5281 world, class_1923 chunk, class_2893.class_2895 step) { source.decorate(world, chunk, step); }
}
