// Stand-in for Minecraft's NbtDouble (intermediary class_2489), written from the callers of the NBT stand-ins.
package net.minecraft;

import java.util.Optional;

public record class_2489(double value) implements class_2520 {
	@Override
	public byte getType() {
		return TYPE_DOUBLE;
	}

	@Override
	public class_2489 copy() {
		return this;
	}

	@Override
	public Optional<Number> asNumber() {
		return Optional.of(value);
	}

	@Override
	public String toString() {
		return value + "d";
	}
}
