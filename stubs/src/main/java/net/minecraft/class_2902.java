// Stand-in for Minecraft's Heightmap (intermediary class_2902), written from the mod's callers.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
	private class_2902() {}

	/** Stand-in for Heightmap.Type: the world surface (any block) and the ocean floor (blocks that stop movement). */
	public enum class_2903 {
		field_13194(s -> !s.method_26215()), field_13195(class_2680::method_51366);

		private final Predicate<class_2680> predicate;

		class_2903(Predicate<class_2680> predicate) { this.predicate = predicate; }

		public Predicate<class_2680> method_16402() { return predicate; }
	}
}
