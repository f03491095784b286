// Stand-in for Minecraft's BiomeCoords (intermediary class_5742): biomes are sampled every four blocks.
package net.minecraft;

public final class class_5742 {
	private class_5742() {}

	public static int method_33100(int block) { return block >> 2; }
}
