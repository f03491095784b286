// Stand-in for Minecraft's Registries (intermediary class_7923), written from the mod's callers: the
// static registries the mod registers into and looks blocks up in.
package net.minecraft;

public final class class_7923 {
	private class_7923() {}

	public static final class_2378<class_3031<?>> field_41144 = new class_2378<>(class_7924.FEATURE);
	public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.BLOCK);
	public static final class_2378<class_3611> FLUID = new class_2378<>(class_7924.FLUID);
}
