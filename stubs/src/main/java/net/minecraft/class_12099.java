// Stand-in for Minecraft's Permission (intermediary class_12099, 1.21.11), written from the mod's callers.
package net.minecraft;

/** A permission a command source may hold: granted when the source's operator level is at least level. */
public record class_12099(String name, int level) {
	/** Gamemaster commands: operator level 2. */
	public static final class_12099 field_63210 = new class_12099("gamemaster", 2);
}
