// Stand-in for Minecraft's GenerationStep (intermediary class_2893), written from the mod's callers.
package net.minecraft;

public final class class_2893 {
	private class_2893() {}

	/** Stand-in for GenerationStep.Feature: the steps features run in, in order. */
	public enum class_2895 {
		RAW_GENERATION, LAKES, LOCAL_MODIFICATIONS, UNDERGROUND_STRUCTURES, field_13173, STRONGHOLDS, UNDERGROUND_ORES,
		UNDERGROUND_DECORATION, FLUID_SPRINGS, VEGETAL_DECORATION, field_13179;

		/** The step's name in data files, e.g. "surface_structures". */
		public String asString() {
			return this == field_13173 ? "surface_structures" : this == field_13179 ? "top_layer_modification" : name().toLowerCase(java.util.Locale.ROOT);
		}
	}
}
