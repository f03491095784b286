// Stand-in for Minecraft's Language (intermediary class_2477): the en_us strings the host loaded
// from the mods' assets/<ns>/lang/en_us.json.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_2477 {
	private class_2477() {}

	public static final Map<String, String> EN_US = new ConcurrentHashMap<>();

	public static String get(String key, String fallback) { return EN_US.getOrDefault(key, fallback); }
}
