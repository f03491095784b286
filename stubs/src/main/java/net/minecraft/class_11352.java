// Stand-in for Minecraft's NbtReadView (intermediary class_11352), written from the mod's callers.
package net.minecraft;

import java.util.Optional;

/** Where an entity or block entity reads its saved data from: a compound. */
public final class class_11352 {
	private final class_2487 nbt;

	private class_11352(class_2487 nbt) {
		this.nbt = nbt;
	}

	/** create */
	public static class_11352 method_71417(class_8942 reporter, class_7225.class_7874 lookup, class_2487 nbt) {
		return new class_11352(nbt);
	}

	/** The compound read from, itself. */
	public class_2487 nbt() {
		return nbt;
	}

	/** The tag under the key, or null. */
	public class_2520 get(String key) {
		return nbt.get(key);
	}

	public int getInt(String key, int fallback) {
		return nbt.getInt(key, fallback);
	}

	public double getDouble(String key, double fallback) {
		return nbt.method_68563(key, fallback);
	}

	public String getString(String key, String fallback) {
		return nbt.getString(key, fallback);
	}

	public boolean getBoolean(String key, boolean fallback) {
		return nbt.getBoolean(key, fallback);
	}

	public Optional<int[]> getIntArray(String key) {
		return nbt.get(key) instanceof class_2495 a ? Optional.of(a.value()) : Optional.empty();
	}
}
