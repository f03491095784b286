// Stand-in for Minecraft's NbtInt (intermediary class_2497), written from the callers of the NBT stand-ins.
package net.minecraft;

import java.util.Optional;

public record class_2497(int value) implements class_2520 {
	@Override
	public byte getType() {
		return TYPE_INT;
	}

	@Override
	public class_2497 copy() {
		return this;
	}

	@Override
	public Optional<Number> asNumber() {
		return Optional.of(value);
	}

	@Override
	public String toString() {
		return value + "";
	}
}
