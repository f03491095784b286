// Stand-in for Minecraft's NbtString (intermediary class_2519), written from the mod's callers.
package net.minecraft;

import java.util.Objects;
import java.util.Optional;

public record class_2519(String value) implements class_2520 {
	public class_2519 {
		Objects.requireNonNull(value);
	}

	/** of */
	public static class_2519 method_23256(String value) {
		return new class_2519(value);
	}

	@Override
	public byte getType() {
		return TYPE_STRING;
	}

	@Override
	public class_2519 copy() {
		return this;
	}

	@Override
	public Optional<String> method_68658() {
		return Optional.of(value);
	}

	@Override
	public String toString() {
		return quote(value);
	}

	/** {@code s} in double quotes, with backslashes and quotes escaped, as SNBT writes strings. */
	static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
