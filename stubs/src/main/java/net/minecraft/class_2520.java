// Stand-in for Minecraft's NbtElement (intermediary class_2520), written from the mod's callers.
package net.minecraft;

import java.util.Optional;

/** A tag of the game's NBT tree. {@code toString()} gives it in SNBT form. */
public interface class_2520 {
	byte TYPE_BYTE = 1, TYPE_INT = 3, TYPE_LONG = 4, TYPE_FLOAT = 5, TYPE_DOUBLE = 6, TYPE_STRING = 8,
		TYPE_LIST = 9, TYPE_COMPOUND = 10, TYPE_INT_ARRAY = 11;

	/** The tag's type id in the binary format. */
	byte getType();

	/** A deep copy (immutable tags return themselves). */
	class_2520 copy();

	/** asString: the text of a string tag, empty for every other tag. */
	default Optional<String> method_68658() {
		return Optional.empty();
	}

	/** The value of a number tag, empty for every other tag. */
	default Optional<Number> asNumber() {
		return Optional.empty();
	}
}
