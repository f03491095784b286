// Stand-in for Minecraft's LeavesBlock (intermediary class_2397), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_2397 extends class_2248 {
	public static final class_2746 field_11200 = new class_2746("persistent");

	public class_2397(int color) {
		super(class_2248.CUBE, 0.2f, color, field_11200);
	}
}
