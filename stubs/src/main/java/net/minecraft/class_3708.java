// Stand-in for Minecraft's BarrelBlock (intermediary class_3708), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_3708 extends class_2248 {
	public static final class_2754<class_2350> field_16320 = new class_2754<>("facing", List.of(class_2350.values()));

	public class_3708(int color) {
		super(class_2248.CUBE, 2.5f, color, field_16320);
		entity(class_3719::new);
	}
}
