// Stand-in for Minecraft's NbtByte (intermediary class_2481), written from the callers of the NBT stand-ins.
package net.minecraft;

import java.util.Optional;

public record class_2481(byte value) implements class_2520 {
	@Override
	public byte getType() {
		return TYPE_BYTE;
	}

	@Override
	public class_2481 copy() {
		return this;
	}

	@Override
	public Optional<Number> asNumber() {
		return Optional.of(value);
	}

	@Override
	public String toString() {
		return value + "b";
	}
}
