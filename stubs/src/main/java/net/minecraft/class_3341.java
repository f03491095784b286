// Stand-in for Minecraft's BlockBox (intermediary class_3341), written from the mod's callers.
package net.minecraft;

public record class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
	public int method_35415() { return minX; }

	public int method_35417() { return minZ; }

	public int method_35418() { return maxX; }

	public int method_35420() { return maxZ; }

	public int method_35414() { return maxX - minX + 1; }

	public int method_14663() { return maxZ - minZ + 1; }
}
