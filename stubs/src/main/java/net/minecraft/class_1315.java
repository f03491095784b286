// Stand-in for Minecraft's EntityData (intermediary class_1315), written from the mod's callers: nothing needed here.
package net.minecraft;

public interface class_1315 {
}
