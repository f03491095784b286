// Stand-in for Minecraft's Items (intermediary class_1802), written from the mod's callers: the items it names.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1802 {
	private class_1802() {}

	private static final Map<class_2960, class_1792> BY_ID = new ConcurrentHashMap<>();

	/** AIR */
	public static final class_1792 field_8162 = register("minecraft:air");
	/** SADDLE */
	public static final class_1792 field_8175 = register("minecraft:saddle");

	private static class_1792 register(String id) {
		class_1792 item = new class_1792(class_2960.of(id));
		BY_ID.put(item.id(), item);
		return item;
	}

	/** The item with this id, or null. */
	public static class_1792 method_7867(class_2960 id) { return BY_ID.get(id); }
}
