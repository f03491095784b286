// Stand-in for Minecraft's LanternBlock (intermediary class_3749), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_3749 extends class_2248 {
	public static final class_2746 field_16545 = new class_2746("hanging");

	public class_3749(int color) {
		super(class_2248.THIN, 3.5f, color, field_16545);
	}
}
