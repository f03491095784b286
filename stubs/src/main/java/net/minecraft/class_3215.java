// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215), written from the mod's callers.
package net.minecraft;

public record class_3215(class_2794 method_12129, class_7138 method_41248, class_7869 method_46642) {
}
