// Stand-in for Minecraft's DimensionType (intermediary class_2874), written from the mod's callers.
package net.minecraft;

public record class_2874(boolean comp_643, int minY, int height) {
}
