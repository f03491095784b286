// Stand-in for Minecraft's RegistryKeys (intermediary class_7924), written from the mod's callers.
package net.minecraft;

public final class class_7924 {
	private class_7924() {}

	/**
	 * Nine keys only, where Minecraft's RegistryKeys declares one for each of the game's
	 * registries, dozens in all.
	 */
	public static final class_5321<class_2378<class_2248>> BLOCK = class_5321.ofRegistry(class_2960.of("block"));
	public static final class_5321<class_2378<class_3031<?>>> FEATURE = class_5321.ofRegistry(class_2960.of("worldgen/feature"));
	public static final class_5321<class_2378<class_1959>> field_41236 = class_5321.ofRegistry(class_2960.of("worldgen/biome"));
	public static final class_5321<class_2378<class_6796>> field_41245 = class_5321.ofRegistry(class_2960.of("worldgen/placed_feature"));
	public static final class_5321<class_2378<class_2975>> CONFIGURED_FEATURE = class_5321.ofRegistry(class_2960.of("worldgen/configured_feature"));
	public static final class_5321<class_2378<class_3195>> field_41246 = class_5321.ofRegistry(class_2960.of("worldgen/structure"));
	public static final class_5321<class_2378<class_7059>> field_41248 = class_5321.ofRegistry(class_2960.of("worldgen/structure_set"));
	public static final class_5321<class_2378<class_52>> field_50079 = class_5321.ofRegistry(class_2960.of("loot_table"));
	public static final class_5321<class_2378<class_3611>> FLUID = class_5321.ofRegistry(class_2960.of("fluid"));
}
