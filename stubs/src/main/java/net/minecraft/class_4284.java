// Stand-in for Minecraft's DataFixTypes (intermediary class_4284), written from the mod's callers.
package net.minecraft;

/** Which data fixes a saved file goes through; this stand-in runs none. */
public enum class_4284 {
	/** SAVED_DATA_COMMAND_STORAGE: the generic kind the mod's saved data declares. */
	field_45077
}
