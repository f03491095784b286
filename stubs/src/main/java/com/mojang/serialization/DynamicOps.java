// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization.DynamicOps), written from the mod's callers.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** How to build and take apart values of one serialized form {@code T} (NBT, JSON ...). */
public interface DynamicOps<T> {
	T empty();

	T createString(String value);

	T createInt(int value);

	T createBoolean(boolean value);

	T createList(Stream<T> values);

	T createMap(Map<T, T> entries);

	DataResult<String> getStringValue(T input);

	DataResult<Number> getNumberValue(T input);

	DataResult<Stream<T>> getStream(T input);

	DataResult<Map<T, T>> getMapValues(T input);

	/** A boolean; forms without their own store it as a number, non-zero being true. */
	default DataResult<Boolean> getBooleanValue(T input) {
		return getNumberValue(input).map(n -> n.intValue() != 0);
	}

	/** Any number; forms with typed numbers override this, the rest keep only the int part. */
	default T createNumeric(Number value) {
		return createInt(value.intValue());
	}

	default T createByte(byte value) {
		return createNumeric(value);
	}

	default T createLong(long value) {
		return createNumeric(value);
	}

	default T createFloat(float value) {
		return createNumeric(value);
	}

	default T createDouble(double value) {
		return createNumeric(value);
	}

	/** Rebuilds {@code input} in another form: a map, else a list, else a string, else a number, else empty. */
	@SuppressWarnings("unchecked")
	default <U> U convertTo(DynamicOps<U> out, T input) {
		if (out == this) return (U) input;
		DataResult<Map<T, T>> map = getMapValues(input);
		if (map.isSuccess()) {
			Map<U, U> m = new LinkedHashMap<>();
			map.getOrThrow().forEach((k, v) -> m.put(convertTo(out, k), convertTo(out, v)));
			return out.createMap(m);
		}
		DataResult<Stream<T>> list = getStream(input);
		if (list.isSuccess()) return out.createList(list.getOrThrow().map(e -> convertTo(out, e)));
		DataResult<String> s = getStringValue(input);
		if (s.isSuccess()) return out.createString(s.getOrThrow());
		DataResult<Number> n = getNumberValue(input);
		if (n.isSuccess()) return out.createNumeric(n.getOrThrow());
		return out.empty();
	}
}
