// Stand-in for Minecraft's StructurePiecesList (intermediary class_6624), written from the mod's callers:
// the boxes of a structure's pieces.
package net.minecraft;

import java.util.List;

public record class_6624(List<class_3341> pieces) {
	/** isEmpty. */
	public boolean method_38708() { return pieces.isEmpty(); }

	/** getBoundingBox: the box around every piece. */
	public class_3341 method_38712() {
		if (pieces.isEmpty()) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
		int x0 = Integer.MAX_VALUE, y0 = x0, z0 = x0, x1 = Integer.MIN_VALUE, y1 = x1, z1 = x1;
		for (class_3341 b : pieces) {
			x0 = Math.min(x0, b.minX()); y0 = Math.min(y0, b.minY()); z0 = Math.min(z0, b.minZ());
			x1 = Math.max(x1, b.maxX()); y1 = Math.max(y1, b.maxY()); z1 = Math.max(z1, b.maxZ());
		}
		return new class_3341(x0, y0, z0, x1, y1, z1);
	}
}
