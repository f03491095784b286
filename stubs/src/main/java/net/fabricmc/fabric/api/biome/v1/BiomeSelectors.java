// Stand-in for Fabric API's BiomeSelectors, written from the mod's callers.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.Predicate;

import net.minecraft.class_6908;

public final class BiomeSelectors {
	private BiomeSelectors() {}

	public static Predicate<BiomeSelectionContext> all() { return c -> true; }

	public static Predicate<BiomeSelectionContext> foundInTheNether() { return c -> c.hasTag(class_6908.IS_NETHER); }
}
