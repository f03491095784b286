// Stand-in for Minecraft's BiomeTags (intermediary class_6908), written from the mod's callers: the biome tags it tests.
package net.minecraft;

public final class class_6908 {
	private class_6908() {}

	public static final class_6862<class_1959> field_36509 = of("is_ocean"), field_36510 = of("is_beach"), field_36511 = of("is_river"),
		field_36512 = of("is_mountain"), field_36513 = of("is_badlands"), field_36515 = of("is_taiga"), field_36516 = of("is_jungle"),
		field_36517 = of("is_forest"), field_37392 = of("is_savanna"), field_37394 = of("is_end"), IS_NETHER = of("is_nether"),
		IS_OVERWORLD = of("is_overworld");

	private static class_6862<class_1959> of(String path) {
		return class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("minecraft", path));
	}
}
