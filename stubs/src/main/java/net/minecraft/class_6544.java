// Stand-in for Minecraft's MultiNoiseUtil (intermediary class_6544), written from the mod's callers.
package net.minecraft;

public final class class_6544 {
	private class_6544() {}

	/** Stand-in for MultiNoiseUtil.MultiNoiseSampler: the seed the climate noise is drawn from. */
	public record class_6552(long seed) {
	}
}
