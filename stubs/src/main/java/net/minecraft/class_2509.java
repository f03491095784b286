// Stand-in for Minecraft's NbtOps (intermediary class_2509), written from the mod's callers.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** NBT as a serialized form for codecs. */
public final class class_2509 implements DynamicOps<class_2520> {
	/** INSTANCE */
	public static final class_2509 field_11560 = new class_2509();

	private class_2509() {
	}

	/** An empty compound: this stand-in has no end tag. */
	@Override
	public class_2520 empty() {
		return new class_2487();
	}

	@Override
	public class_2520 createString(String value) {
		return new class_2519(value);
	}

	@Override
	public class_2520 createInt(int value) {
		return new class_2497(value);
	}

	@Override
	public class_2520 createBoolean(boolean value) {
		return new class_2481((byte) (value ? 1 : 0));
	}

	@Override
	public class_2520 createNumeric(Number value) {
		return switch (value) {
			case Byte b -> new class_2481(b);
			case Short s -> new class_2497(s);
			case Integer i -> new class_2497(i);
			case Long l -> new class_2503(l);
			case Float f -> new class_2494(f);
			default -> new class_2489(value.doubleValue());
		};
	}

	@Override
	public class_2520 createList(Stream<class_2520> values) {
		class_2499 list = new class_2499();
		values.forEach(list::add);
		return list;
	}

	/** Keys must be string tags; any other key is written by its SNBT text. */
	@Override
	public class_2520 createMap(Map<class_2520, class_2520> entries) {
		class_2487 c = new class_2487();
		entries.forEach((k, v) -> c.method_10566(k.method_68658().orElseGet(k::toString), v));
		return c;
	}

	@Override
	public DataResult<String> getStringValue(class_2520 input) {
		return input.method_68658().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
	}

	@Override
	public DataResult<Number> getNumberValue(class_2520 input) {
		return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
	}

	@Override
	public DataResult<Stream<class_2520>> getStream(class_2520 input) {
		if (input instanceof class_2499 l) return DataResult.success(l.stream());
		if (input instanceof class_2495 a) return DataResult.success(IntStream.of(a.value()).mapToObj(class_2497::new));
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<class_2520, class_2520>> getMapValues(class_2520 input) {
		if (!(input instanceof class_2487 c)) return DataResult.error(() -> "Not a map: " + input);
		Map<class_2520, class_2520> m = new LinkedHashMap<>();
		for (String k : c.method_10541()) m.put(new class_2519(k), c.get(k));
		return DataResult.success(m);
	}

	/** Rebuilds an NBT tree in another form by the tags' types; to NBT itself it is a copy. */
	@Override
	@SuppressWarnings("unchecked")
	public <U> U convertTo(DynamicOps<U> out, class_2520 input) {
		if (out == this) return (U) input.copy();
		return switch (input) {
			case class_2481 b -> out.createByte(b.value());
			case class_2497 i -> out.createInt(i.value());
			case class_2503 l -> out.createLong(l.value());
			case class_2494 f -> out.createFloat(f.value());
			case class_2489 d -> out.createDouble(d.value());
			case class_2519 s -> out.createString(s.value());
			// The values go through createList of int values, where the game's NbtOps calls
			// createIntList. The output differs only for an ops whose createIntList does more than
			// its default.
			case class_2495 a -> out.createList(IntStream.of(a.value()).mapToObj(out::createInt));
			case class_2499 l -> out.createList(l.stream().map(e -> convertTo(out, e)));
			case class_2487 c -> {
				Map<U, U> m = new LinkedHashMap<>();
				for (String k : c.method_10541()) m.put(out.createString(k), convertTo(out, c.get(k)));
				yield out.createMap(m);
			}
			default -> out.empty();
		};
	}
}
