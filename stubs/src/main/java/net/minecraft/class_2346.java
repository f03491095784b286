// Stand-in for Minecraft's FallingBlock (intermediary class_2346), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_2346 extends class_2248 {
	public class_2346(int flags, float hardness, int color) {
		super(flags, hardness, color);
	}
}
