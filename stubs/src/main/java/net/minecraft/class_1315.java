// Stand-in for Minecraft's EntityData (intermediary class_1315), written from the mod's callers: what a
// mob's initialize passes on to the next of its group; nothing here.
package net.minecraft;

public interface class_1315 {
}
