// Stand-in for Minecraft's SpreadType (intermediary class_6873), written from the mod's callers: how a
// random-spread placement draws a start's offset within its region.
package net.minecraft;

public enum class_6873 {
	/** LINEAR: one draw. */
	field_36421,
	/** The mean of two draws, leaning to the region's middle. */
	TRIANGULAR;

	/** An offset of 0 to bound - 1. */
	public int get(class_5819 random, int bound) {
		return this == field_36421 ? random.method_43048(bound) : (random.method_43048(bound) + random.method_43048(bound)) / 2;
	}
}
