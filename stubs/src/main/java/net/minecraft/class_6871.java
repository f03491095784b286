// Stand-in for Minecraft's ConcentricRingsStructurePlacement (intermediary class_6871), written from the
// mod's callers: starts on rings around the origin (strongholds), positions drawn from the structure seed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_6871 extends class_6874 {
	private final int distance, spread, count;

	/** @param distance ring spacing in chunks, @param spread starts on the first ring, @param count starts in all */
	public class_6871(int distance, int spread, int count) {
		this.distance = distance;
		this.spread = spread;
		this.count = count;
	}

	public int distance() { return distance; }

	public int spread() { return spread; }

	public int count() { return count; }

	/** The start chunks for a structure seed: rings farther out hold more starts; no biome snapping. */
	public List<class_1923> positions(long seed) {
		List<class_1923> out = new ArrayList<>(count);
		class_5819 r = new class_5820(seed);
		double angle = r.nextDouble() * Math.PI * 2;
		int ring = 0, onRing = 0, perRing = spread;
		for (int i = 0; i < count; i++) {
			double d = 4 * distance + distance * ring * 6 + (r.nextDouble() - 0.5) * distance * 2.5;
			out.add(new class_1923((int) Math.round(Math.cos(angle) * d), (int) Math.round(Math.sin(angle) * d)));
			angle += Math.PI * 2 / perRing;
			if (++onRing == perRing) {
				ring++;
				onRing = 0;
				perRing = Math.min(perRing + 2 * perRing / (ring + 1), count - i - 1);
				angle += r.nextDouble() * Math.PI * 2;
			}
		}
		return out;
	}

	@Override public boolean method_41639(class_7869 calculator, int chunkX, int chunkZ) {
		for (class_1923 c : calculator.ringPositions(this)) if (c.field_9181 == chunkX && c.field_9180 == chunkZ) return true;
		return false;
	}
}
