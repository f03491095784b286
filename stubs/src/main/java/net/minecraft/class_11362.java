// Stand-in for Minecraft's NbtWriteView (intermediary class_11362), written from the mod's callers.
package net.minecraft;

/** Where an entity or block entity writes its saved data: a compound. */
public final class class_11362 {
	private final class_2487 nbt = new class_2487();

	private class_11362() {
	}

	/** create */
	public static class_11362 method_71459(class_8942 reporter, class_7225.class_7874 lookup) {
		return new class_11362();
	}

	/** getNbt: the compound written so far, itself. */
	public class_2487 method_71475() {
		return nbt;
	}

	public void putInt(String key, int value) {
		nbt.putInt(key, value);
	}

	public void putDouble(String key, double value) {
		nbt.method_10549(key, value);
	}

	public void putFloat(String key, float value) {
		nbt.putFloat(key, value);
	}

	public void putString(String key, String value) {
		nbt.putString(key, value);
	}

	public void putBoolean(String key, boolean value) {
		nbt.method_10556(key, value);
	}

	public void put(String key, class_2520 tag) {
		nbt.method_10566(key, tag);
	}
}
