// Stand-in for Minecraft's BiomeSource (intermediary class_1966), written from the mod's callers.
package net.minecraft;

import java.util.Set;

public abstract class class_1966 {
	/** Every biome this source may give. */
	public abstract Set<class_6880<class_1959>> method_28443();

	/** The biome at quarter-block coordinates. */
	public abstract class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler);
}
