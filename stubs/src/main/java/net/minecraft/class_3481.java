// Stand-in for Minecraft's BlockTags (intermediary class_3481), written from the mod's callers: the block tags
// it asks about, by their real ids. Members are bound by class_2246 once its blocks exist.
package net.minecraft;

public final class class_3481 {
	private class_3481() {}

	public static final class_6862<class_2248> field_15466 = of("sand");
	public static final class_6862<class_2248> field_15475 = of("logs");
	public static final class_6862<class_2248> field_15503 = of("leaves");
	public static final class_6862<class_2248> field_29822 = of("dirt");
	/** saplings */
	public static final class_6862<class_2248> field_15462 = of("saplings");
	/** ice */
	public static final class_6862<class_2248> field_15467 = of("ice");
	/** flowers */
	public static final class_6862<class_2248> field_20339 = of("flowers");
	/** base_stone_overworld */
	public static final class_6862<class_2248> field_25806 = of("base_stone_overworld");
	/** replaceable_by_trees */
	public static final class_6862<class_2248> field_44470 = of("replaceable_by_trees");

	private static class_6862<class_2248> of(String path) {
		return class_6862.method_40092(class_7924.BLOCK, class_2960.of("minecraft:" + path));
	}
}
