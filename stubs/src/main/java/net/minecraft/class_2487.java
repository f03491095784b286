// Stand-in for Minecraft's NbtCompound (intermediary class_2487), written from the mod's callers.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Named tags, kept in the order they were first put. */
public final class class_2487 implements class_2520 {
	/** CODEC: the compound as a tree in any form; through {@link class_2509} it is the tag itself, copied. */
	public static final Codec<class_2487> field_25128 = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2487 value) {
			return DataResult.success(class_2509.field_11560.convertTo(ops, value));
		}

		@Override
		public <T> DataResult<class_2487> parse(DynamicOps<T> ops, T input) {
			class_2520 tag = ops.convertTo(class_2509.field_11560, input);
			return tag instanceof class_2487 c ? DataResult.success(c) : DataResult.error(() -> "Not a compound tag: " + input);
		}
	};

	private final Map<String, class_2520> entries = new LinkedHashMap<>();

	public class_2487() {
	}

	/** getKeys: a read-only view of the keys. */
	public Set<String> method_10541() {
		return Collections.unmodifiableSet(entries.keySet());
	}

	/** put: returns the tag the key held before, or null. */
	public class_2520 method_10566(String key, class_2520 tag) {
		return entries.put(Objects.requireNonNull(key), Objects.requireNonNull(tag));
	}

	/** putDouble */
	public void method_10549(String key, double value) {
		method_10566(key, new class_2489(value));
	}

	/** putBoolean: a byte, 1 or 0. */
	public void method_10556(String key, boolean value) {
		method_10566(key, new class_2481((byte) (value ? 1 : 0)));
	}

	public void putString(String key, String value) {
		method_10566(key, new class_2519(value));
	}

	public void putInt(String key, int value) {
		method_10566(key, new class_2497(value));
	}

	public void putFloat(String key, float value) {
		method_10566(key, new class_2494(value));
	}

	public class_2520 get(String key) {
		return entries.get(key);
	}

	public boolean contains(String key) {
		return entries.containsKey(key);
	}

	public class_2520 remove(String key) {
		return entries.remove(key);
	}

	public int size() {
		return entries.size();
	}

	/** getCompoundOrEmpty: the compound under the key itself, or a new empty one (not stored). */
	public class_2487 method_68568(String key) {
		return entries.get(key) instanceof class_2487 c ? c : new class_2487();
	}

	/** getListOrEmpty: the list under the key itself, or a new empty one (not stored). */
	public class_2499 method_68569(String key) {
		return entries.get(key) instanceof class_2499 l ? l : new class_2499();
	}

	/** getDouble: any number under the key, else the fallback. */
	public double method_68563(String key, double fallback) {
		return number(key) instanceof Number n ? n.doubleValue() : fallback;
	}

	public int getInt(String key, int fallback) {
		return number(key) instanceof Number n ? n.intValue() : fallback;
	}

	/** Any number under the key, non-zero being true; else the fallback. */
	public boolean getBoolean(String key, boolean fallback) {
		return number(key) instanceof Number n ? n.intValue() != 0 : fallback;
	}

	public String getString(String key, String fallback) {
		return entries.get(key) instanceof class_2519 s ? s.value() : fallback;
	}

	private Number number(String key) {
		class_2520 tag = entries.get(key);
		return tag == null ? null : tag.asNumber().orElse(null);
	}

	@Override
	public byte getType() {
		return TYPE_COMPOUND;
	}

	@Override
	public class_2487 copy() {
		class_2487 copy = new class_2487();
		entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2487 c && entries.equals(c.entries);
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}

	@Override
	public String toString() {
		return entries.entrySet().stream()
			.map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : class_2519.quote(e.getKey())) + ":" + e.getValue())
			.collect(Collectors.joining(",", "{", "}"));
	}
}
