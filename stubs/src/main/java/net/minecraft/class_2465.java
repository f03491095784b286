// Stand-in for Minecraft's PillarBlock (intermediary class_2465), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_2465 extends class_2248 {
	public static final class_2754<class_2350.class_2351> field_11459 = new class_2754<>("axis", List.of(class_2350.class_2351.values()));

	public class_2465(float hardness, int color) {
		super(class_2248.CUBE, hardness, color, field_11459);
		setDefault(field_11459, class_2350.class_2351.field_11052);
	}
}
