// Stand-in for Minecraft's ErrorReporter (intermediary class_8942), written from the mod's callers.
package net.minecraft;

public interface class_8942 {
	/** The reporter that discards what it is told. */
	class_8942 field_60348 = new class_8942() { };
}
