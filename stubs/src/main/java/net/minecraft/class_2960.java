// Stand-in for Minecraft's Identifier (intermediary class_2960), written from the mod's callers.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public final class class_2960 implements Comparable<class_2960> {
	private final String namespace, path;

	private class_2960(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	public static class_2960 method_60655(String namespace, String path) {
		if (!valid(namespace, false) || !valid(path, true)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
		return new class_2960(namespace, path);
	}

	/** "ns:path", or "path" in the minecraft namespace; null when it does not parse. */
	public static @Nullable class_2960 method_12829(String id) {
		int c = id.indexOf(':');
		String ns = c < 0 ? "minecraft" : id.substring(0, c), path = c < 0 ? id : id.substring(c + 1);
		// ":path" gives null in this stub; Minecraft reads an empty namespace as minecraft.
		return valid(ns, false) && valid(path, true) && !ns.isEmpty() ? new class_2960(ns, path) : null;
	}

	public static class_2960 of(String id) {
		class_2960 r = method_12829(id);
		if (r == null) throw new IllegalArgumentException("Bad identifier: " + id);
		return r;
	}

	private static boolean valid(String s, boolean path) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/')) return false;
		}
		return true;
	}

	public String method_12832() { return path; }

	public String method_12836() { return namespace; }

	@Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }

	@Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

	@Override public String toString() { return namespace + ":" + path; }

	/**
	 * Orders by namespace first, then path; Minecraft's compareTo orders by path first.
	 */
	@Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
