// Stand-in for Minecraft's RegistryKey (intermediary class_5321), written from the mod's callers.
// Keys are interned, so the same registry and id give the same object, as the mod compares with ==.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
	private static final Map<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();
	private final class_2960 registry, value;

	private class_5321(class_2960 registry, class_2960 value) {
		this.registry = registry;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		return (class_5321<T>) KEYS.computeIfAbsent(registry.value + " / " + id, k -> new class_5321<>(registry.value, id));
	}

	/** The key of a registry itself, in the root registry. */
	@SuppressWarnings("unchecked")
	public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
		return (class_5321<class_2378<T>>) KEYS.computeIfAbsent("minecraft:root / " + id, k -> new class_5321<>(class_2960.of("root"), id));
	}

	public class_2960 method_29177() { return value; }

	public class_2960 registry() { return registry; }

	@Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
