// Stand-in for Minecraft's EntityType (intermediary class_1299), written from the mod's callers.
package net.minecraft;

public final class class_1299<T extends class_1297> {
	/** EntityFactory */
	public interface class_4049<T extends class_1297> {
		T create(class_1299<T> type, class_1937 world);
	}

	public static final class_1299<class_1498> field_6139 = new class_1299<>("minecraft:horse", class_1498::new);
	public static final class_1299<class_3222> field_6097 = new class_1299<>("minecraft:player", null);

	private final class_2960 id;
	private final class_4049<T> factory;

	private class_1299(String id, class_4049<T> factory) {
		this.id = class_2960.of(id);
		this.factory = factory;
	}

	public class_2960 id() { return id; }

	/** create: a new entity of this type in the world, not yet added to it; null if it can't be made so. */
	public T method_5883(class_1937 world, class_3730 reason) {
		return factory == null ? null : factory.create(this, world);
	}

	@Override public String toString() { return id.toString(); }
}
