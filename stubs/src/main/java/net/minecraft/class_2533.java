// Stand-in for Minecraft's TrapdoorBlock (intermediary class_2533), written from the mod's callers.
package net.minecraft;

import java.util.List;

/**
 * Unlike the game's trapdoor, this has no powered or waterlogged property.
 */
public class class_2533 extends class_2248 {
	public static final class_2754<class_2350> field_11177 = new class_2754<>("facing", List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
	public static final class_2754<class_2760> field_11625 = new class_2754<>("half", List.of(class_2760.field_12619, class_2760.field_12617));
	public static final class_2746 field_11631 = new class_2746("open");

	public class_2533(float hardness, int color) {
		super(class_2248.THIN, hardness, color, field_11177, field_11625, field_11631);
		setDefault(field_11625, class_2760.field_12617);
	}
}
