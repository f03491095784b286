// Stand-in for Minecraft's NbtLong (intermediary class_2503), written from the callers of the NBT stand-ins.
package net.minecraft;

import java.util.Optional;

public record class_2503(long value) implements class_2520 {
	@Override
	public byte getType() {
		return TYPE_LONG;
	}

	@Override
	public class_2503 copy() {
		return this;
	}

	@Override
	public Optional<Number> asNumber() {
		return Optional.of(value);
	}

	@Override
	public String toString() {
		return value + "L";
	}
}
