// Stand-in for Minecraft's StairsBlock (intermediary class_2510), written from the mod's callers.
package net.minecraft;

import java.util.List;

/**
 * Unlike the game's stairs, these have no shape property.
 */
public class class_2510 extends class_2248 {
	public static final class_2754<class_2350> field_11571 = new class_2754<>("facing", List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
	public static final class_2754<class_2760> field_11572 = new class_2754<>("half", List.of(class_2760.field_12619, class_2760.field_12617));
	public static final class_2746 field_11573 = new class_2746("waterlogged");

	public class_2510(float hardness, int color) {
		super(class_2248.THIN, hardness, color, field_11571, field_11572, field_11573);
		setDefault(field_11572, class_2760.field_12617);
	}
}
