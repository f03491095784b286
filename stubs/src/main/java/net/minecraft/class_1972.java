// Stand-in for Minecraft's BiomeKeys (intermediary class_1972), written from the mod's callers: the keys of the biomes
// the host stand-in registers (Terrain.registerBiomes).
package net.minecraft;

public final class class_1972 {
	private class_1972() {}

	/**
	 * Only these biomes have a key here, while Minecraft's BiomeKeys holds a key for every vanilla
	 * biome, such as mushroom_fields.
	 */
	public static final class_5321<class_1959> field_9424 = of("desert"), field_9471 = of("swamp"), field_38748 = of("mangrove_swamp"),
		field_9419 = of("stony_shore"), field_35116 = of("stony_peaks"), field_35111 = of("windswept_gravelly_hills"),
		field_23859 = of("basalt_deltas"),
		PLAINS = of("plains"), SUNFLOWER_PLAINS = of("sunflower_plains"), MEADOW = of("meadow"), FOREST = of("forest"),
		BIRCH_FOREST = of("birch_forest"), DARK_FOREST = of("dark_forest"), TAIGA = of("taiga"), SNOWY_TAIGA = of("snowy_taiga"),
		SNOWY_PLAINS = of("snowy_plains"), BADLANDS = of("badlands"), SAVANNA = of("savanna"), JUNGLE = of("jungle"),
		WINDSWEPT_HILLS = of("windswept_hills"), RIVER = of("river"), FROZEN_RIVER = of("frozen_river"), OCEAN = of("ocean"),
		DEEP_OCEAN = of("deep_ocean"), BEACH = of("beach"), SNOWY_BEACH = of("snowy_beach"),
		NETHER_WASTES = of("nether_wastes"), SOUL_SAND_VALLEY = of("soul_sand_valley"), CRIMSON_FOREST = of("crimson_forest"),
		WARPED_FOREST = of("warped_forest"),
		THE_END = of("the_end"), END_HIGHLANDS = of("end_highlands"), END_MIDLANDS = of("end_midlands"),
		SMALL_END_ISLANDS = of("small_end_islands"), END_BARRENS = of("end_barrens");

	private static class_5321<class_1959> of(String path) {
		return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("minecraft", path));
	}
}
