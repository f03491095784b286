// Stand-in for Minecraft's AdvancementEntry (intermediary class_8779), written from the mod's callers.
package net.minecraft;

public record class_8779(class_2960 id, class_161 comp_1920) {
	@Override public String toString() { return id.toString(); }
}
