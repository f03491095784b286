// Stand-in for Minecraft's NbtIntArray (intermediary class_2495), written from the mod's callers.
package net.minecraft;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class class_2495 implements class_2520 {
	private final int[] value;

	public class_2495(int[] value) {
		this.value = value;
	}

	/** The backing array itself. */
	public int[] value() {
		return value;
	}

	@Override
	public byte getType() {
		return TYPE_INT_ARRAY;
	}

	@Override
	public class_2495 copy() {
		return new class_2495(value.clone());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2495 a && Arrays.equals(value, a.value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}

	@Override
	public String toString() {
		return Arrays.stream(value).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
	}
}
