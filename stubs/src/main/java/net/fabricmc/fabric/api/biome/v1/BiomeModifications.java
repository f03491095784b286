// Stand-in for Fabric API's BiomeModifications: additions are kept and applied by the host to the biomes
// it registers, before any world is built.
package net.fabricmc.fabric.api.biome.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.class_2893;
import net.minecraft.class_5321;
import net.minecraft.class_6796;

public final class BiomeModifications {
	private BiomeModifications() {}

	/** One addition: a placed feature for the biomes a selector picks, in a step. */
	public record Addition(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<class_6796> feature) {}

	public static final List<Addition> ADDITIONS = new CopyOnWriteArrayList<>();

	public static void addFeature(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<class_6796> feature) {
		ADDITIONS.add(new Addition(selector, step, feature));
	}
}
