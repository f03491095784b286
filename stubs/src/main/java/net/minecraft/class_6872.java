// Stand-in for Minecraft's RandomSpreadStructurePlacement (intermediary class_6872), written from the
// mod's callers: one start per square region of spacing chunks, at a seeded offset.
package net.minecraft;

public final class class_6872 extends class_6874 {
	private final int spacing, separation, salt;
	private final class_6873 spreadType;

	public class_6872(int spacing, int separation, class_6873 spreadType, int salt) {
		if (spacing <= separation) throw new IllegalArgumentException("Spacing " + spacing + " must exceed separation " + separation);
		this.spacing = spacing;
		this.separation = separation;
		this.spreadType = spreadType;
		this.salt = salt;
	}

	/** getSpacing, in chunks. */
	public int method_41632() { return spacing; }

	public int separation() { return separation; }

	public int salt() { return salt; }

	public class_6873 spreadType() { return spreadType; }

	/** getStartChunk: the start chunk of the region holding the given chunk. */
	public class_1923 method_40169(long seed, int chunkX, int chunkZ) {
		int rx = Math.floorDiv(chunkX, spacing), rz = Math.floorDiv(chunkZ, spacing);
		class_2919 r = new class_2919(new class_5820(0L));
		r.setRegionSeed(seed, rx, rz, salt);
		int span = spacing - separation;
		int dx = spreadType.get(r, span), dz = spreadType.get(r, span);
		return new class_1923(rx * spacing + dx, rz * spacing + dz);
	}

	@Override public boolean method_41639(class_7869 calculator, int chunkX, int chunkZ) {
		class_1923 c = method_40169(calculator.method_46714(), chunkX, chunkZ);
		return c.field_9181 == chunkX && c.field_9180 == chunkZ;
	}
}
