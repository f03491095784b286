// Stand-in for Minecraft's CampfireBlock (intermediary class_3922), written from the mod's callers.
package net.minecraft;

import java.util.List;

public class class_3922 extends class_2248 {
	public static final class_2746 field_17352 = new class_2746("lit");

	public class_3922(int color) {
		super(class_2248.THIN, 2f, color, field_17352);
		setDefault(field_17352, true);
	}
}
