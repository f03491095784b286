// Stand-in for Minecraft's PersistentStateType (intermediary class_10741), written from the mod's callers.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

/** A kind of saved data: its file id, how to make a fresh one, and the codec of its file's "data". */
public record class_10741<T extends class_18>(String id, Supplier<T> constructor, Codec<T> codec, class_4284 dataFixType) {
}
