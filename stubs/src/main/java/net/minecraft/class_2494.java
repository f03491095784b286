// Stand-in for Minecraft's NbtFloat (intermediary class_2494), written from the callers of the NBT stand-ins.
package net.minecraft;

import java.util.Optional;

public record class_2494(float value) implements class_2520 {
	@Override
	public byte getType() {
		return TYPE_FLOAT;
	}

	@Override
	public class_2494 copy() {
		return this;
	}

	@Override
	public Optional<Number> asNumber() {
		return Optional.of(value);
	}

	@Override
	public String toString() {
		return value + "f";
	}
}
