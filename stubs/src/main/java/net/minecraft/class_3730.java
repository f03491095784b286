// Stand-in for Minecraft's SpawnReason (intermediary class_3730), written from the mod's callers.
package net.minecraft;

public enum class_3730 {
	field_16474 // STRUCTURE
}
