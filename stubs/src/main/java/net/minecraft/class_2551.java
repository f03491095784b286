// Stand-in for Minecraft's WallSignBlock (intermediary class_2551), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_2551 extends class_2248 {
	public static final class_2754<class_2350> field_11726 = new class_2754<>("facing", List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));

	public class_2551(int color) {
		super(0, 1f, color, field_11726);
		entity(class_2625::new);
	}
}
