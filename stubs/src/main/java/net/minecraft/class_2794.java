// Stand-in for Minecraft's ChunkGenerator (intermediary class_2794), written from the mod's callers and
// the host stand-in's needs: base terrain by column, heights, and built-in decoration per step.
package net.minecraft;

public abstract class class_2794 {
	protected final class_1966 biomeSource;

	protected class_2794(class_1966 biomeSource) {
		this.biomeSource = biomeSource;
	}

	public class_1966 method_12098() { return biomeSource; }

	/** The base terrain of a column, from noise alone (no features). */
	public abstract class_4966 method_26261(int x, int z, class_5539 view, class_7138 noise);

	/** One above the highest block of the base column that the heightmap type counts. */
	public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 view, class_7138 noise) {
		class_4966 c = method_26261(x, z, view, noise);
		for (int y = view.method_31600(); y >= view.method_31607(); y--)
			if (type.method_16402().test(c.method_32892(y))) return y + 1;
		return view.method_31607();
	}

	public int method_18028(int x, int z, class_2902.class_2903 type, class_5539 view, class_7138 noise) {
		return method_16397(x, z, type, view, noise) - 1;
	}

	/** Fills a new chunk with its base terrain. */
	public abstract void populateNoise(class_2791 chunk, class_7138 noise);

	/** The generator's own decoration of a chunk in a step (trees and the like); none by default. */
	public void decorate(class_5281 world, class_1923 chunk, class_2893.class_2895 step) {
	}
}
