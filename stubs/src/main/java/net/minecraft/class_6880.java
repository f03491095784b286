// Stand-in for Minecraft's RegistryEntry (intermediary class_6880), written from the mod's callers.
package net.minecraft;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public interface class_6880<T> {
	T comp_349();

	boolean method_40220(class_6862<T> tag);

	boolean method_40225(class_5321<T> key);

	Optional<class_5321<T>> method_40230();

	/** Stand-in for RegistryEntry.Reference: an entry of a registry, with its key and tags. */
	final class class_6883<T> implements class_6880<T> {
		private final class_5321<T> key;
		private final T value;
		private final Set<class_6862<T>> tags = new HashSet<>();

		public class_6883(class_5321<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public class_5321<T> method_40237() { return key; }

		@Override public T comp_349() { return value; }

		@Override public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }

		@Override public boolean method_40225(class_5321<T> k) { return key == k; }

		@Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }

		public void bind(class_6862<T> tag) { tags.add(tag); }

		public Set<class_6862<T>> tags() { return tags; }

		@Override public String toString() { return "Reference{" + key.method_29177() + "}"; }
	}
}
