// Stand-in for Minecraft's LeveledCauldronBlock (intermediary class_5556), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_5556 extends class_2248 {
	public static final class_2758 field_27206 = new class_2758("level", 1, 3);

	public class_5556(int color) {
		super(class_2248.THIN, 2f, color, field_27206);
	}
}
