// Stand-in for Minecraft's StructureTemplateManager (intermediary class_3485), written from the mod's
// callers: only passed along to structure checks; holds nothing.
package net.minecraft;

public final class class_3485 {
}
