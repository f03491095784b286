// Stand-in for Minecraft's Registry (intermediary class_2378), written from the mod's callers: a plain
// id-to-value registry whose entries carry their tags.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class class_2378<T> {
	private final class_5321<? extends class_2378<T>> key;
	private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
	private final Map<T, class_6880.class_6883<T>> byValue = new java.util.IdentityHashMap<>();

	public class_2378(class_5321<? extends class_2378<T>> key) {
		this.key = key;
	}

	public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
		registry.add(id, value);
		return value;
	}

	@SuppressWarnings("unchecked")
	public synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
		// Unlike Minecraft's registry, this has no freeze check and does not refuse a value that
		// is already registered, so byValue then points that value at the newer entry.
		if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.method_29177());
		var ref = new class_6880.class_6883<>(class_5321.method_29179((class_5321<class_2378<T>>) key, id), value);
		byId.put(id, ref);
		byValue.put(value, ref);
		return ref;
	}

	public class_2960 method_10221(T value) {
		var ref = byValue.get(value);
		return ref == null ? null : ref.method_40237().method_29177();
	}

	public Optional<T> method_17966(class_2960 id) {
		return Optional.ofNullable(byId.get(id)).map(class_6880.class_6883::comp_349);
	}

	public Stream<class_6880.class_6883<T>> method_42017() {
		return byId.values().stream();
	}

	public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> k) {
		return Optional.ofNullable(byId.get(k.method_29177()));
	}

	public class_6880.class_6883<T> entry(class_2960 id) { return byId.get(id); }

	public class_6880.class_6883<T> entryOf(T value) { return byValue.get(value); }

	public class_5321<? extends class_2378<T>> key() { return key; }

	/** Binds every listed entry to a tag. */
	public void bind(class_6862<T> tag, Iterable<class_2960> ids) {
		for (class_2960 id : ids) {
			var ref = byId.get(id);
			if (ref != null) ref.bind(tag);
		}
	}
}
