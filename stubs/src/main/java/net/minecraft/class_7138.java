// Stand-in for Minecraft's NoiseConfig (intermediary class_7138), written from the mod's callers.
package net.minecraft;

public final class class_7138 {
	private final class_6544.class_6552 sampler;

	public class_7138(long seed) {
		sampler = new class_6544.class_6552(seed);
	}

	public class_6544.class_6552 method_42371() { return sampler; }
}
