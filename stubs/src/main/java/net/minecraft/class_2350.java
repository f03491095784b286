// Stand-in for Minecraft's Direction (intermediary class_2350), written from the mod's callers.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 {
	field_11033("down", 0, -1, 0, -1), field_11036("up", 0, 1, 0, -1), field_11043("north", 0, 0, -1, 2),
	field_11035("south", 0, 0, 1, 0), field_11039("west", -1, 0, 0, 1), field_11034("east", 1, 0, 0, 3);

	private final String name;
	private final int dx, dy, dz, horizontal;

	class_2350(String name, int dx, int dy, int dz, int horizontal) {
		this.name = name;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.horizontal = horizontal;
	}

	private static final class_2350[] BY_HORIZONTAL = { field_11035, field_11039, field_11043, field_11034 };

	/** 0 south, 1 west, 2 north, 3 east; wraps. */
	public static class_2350 method_10139(int i) { return BY_HORIZONTAL[Math.floorMod(i, 4)]; }

	/** The direction nearest to a vector. */
	public static class_2350 method_10147(float x, float y, float z) {
		class_2350 best = field_11043;
		// A zero vector gives down here, because its first dot product of 0 beats negative
		// infinity; Minecraft starts from Float.MIN_VALUE and so returns north.
		float bd = Float.NEGATIVE_INFINITY;
		for (class_2350 d : values()) {
			float dot = x * d.dx + y * d.dy + z * d.dz;
			if (dot > bd) {
				bd = dot;
				best = d;
			}
		}
		return best;
	}

	public int method_10148() { return dx; }

	public int method_10164() { return dy; }

	public int method_10165() { return dz; }

	public int method_10161() { return horizontal; }

	public float method_10144() { return (horizontal & 3) * 90f; }

	public class_2350 method_10153() {
		return switch (this) {
			case field_11033 -> field_11036;
			case field_11036 -> field_11033;
			case field_11043 -> field_11035;
			case field_11035 -> field_11043;
			case field_11039 -> field_11034;
			case field_11034 -> field_11039;
		};
	}

	public class_2350 method_10170() {
		if (horizontal < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		return method_10139(horizontal + 1);
	}

	public class_2350 method_10160() {
		if (horizontal < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		return method_10139(horizontal + 3);
	}

	public String asString() { return name; }

	@Override public String toString() { return name; }

	/** Stand-in for Direction.Axis. */
	public enum class_2351 {
		field_11048("x"), field_11052("y"), field_11051("z");

		private final String name;

		class_2351(String name) { this.name = name; }

		@Override public String toString() { return name; }
	}

	/** Stand-in for Direction.Type: the horizontal directions, iterated north, east, south, west. */
	public enum class_2353 implements Iterable<class_2350> {
		field_11062(List.of(field_11043, field_11034, field_11035, field_11039)), field_11064(List.of(field_11036, field_11033));

		private final List<class_2350> dirs;

		class_2353(List<class_2350> dirs) { this.dirs = dirs; }

		@Override public Iterator<class_2350> iterator() { return dirs.iterator(); }
	}
}
