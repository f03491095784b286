// Stand-in for Minecraft's Block (intermediary class_2248), written from the mod's callers: a block
// with its states, a few physical flags, a hardness, a map colour and, for some, a block entity.
package net.minecraft;

import java.util.function.BiFunction;

public class class_2248 {
	/** Flags. */
	public static final int AIR = 1, SOLID = 2, FULL = 4, REPLACEABLE = 8, PLANT = 16, CONNECTS = 32;
	/** The usual flags of a solid cube, of a thin solid block and of a plant. */
	public static final int CUBE = SOLID | FULL, THIN = SOLID, GREENERY = REPLACEABLE | PLANT;

	public static final class_2746 NORTH = new class_2746("north"), EAST = new class_2746("east"),
		SOUTH = new class_2746("south"), WEST = new class_2746("west");

	final int flags, color;
	final float hardness;
	final class_2769<?>[] properties;
	final class_2680[] states;
	private final int[] strides;
	private class_2680 defaultState;
	class_3610 fluid;
	BiFunction<class_2338, class_2680, class_2586> entityType;
	private class_6880.class_6883<class_2248> entry;

	public class_2248(int flags, float hardness, int color, class_2769<?>... properties) {
		this.flags = flags;
		this.hardness = hardness;
		this.color = color;
		this.properties = (flags & CONNECTS) != 0 ? append(properties) : properties;
		int n = 1;
		strides = new int[this.properties.length];
		for (int i = this.properties.length - 1; i >= 0; i--) {
			strides[i] = n;
			n *= this.properties[i].getValues().size();
		}
		states = new class_2680[n];
		for (int k = 0; k < n; k++) {
			Comparable<?>[] v = new Comparable<?>[this.properties.length];
			for (int i = 0; i < v.length; i++) v[i] = this.properties[i].getValues().get(k / strides[i] % this.properties[i].getValues().size());
			states[k] = new class_2680(this, v, k);
		}
		defaultState = states[0];
	}

	private static class_2769<?>[] append(class_2769<?>[] p) {
		class_2769<?>[] out = java.util.Arrays.copyOf(p, p.length + 4);
		out[p.length] = NORTH;
		out[p.length + 1] = EAST;
		out[p.length + 2] = SOUTH;
		out[p.length + 3] = WEST;
		return out;
	}

	/** The default state takes these values; properties not named keep their first value. */
	protected <T extends Comparable<T>> void setDefault(class_2769<T> p, T value) {
		defaultState = defaultState.method_11657(p, value);
	}

	public class_2248 fluid(class_3610 f) {
		fluid = f;
		return this;
	}

	public class_2248 entity(BiFunction<class_2338, class_2680, class_2586> factory) {
		entityType = factory;
		return this;
	}

	int slot(class_2769<?> p) {
		for (int i = 0; i < properties.length; i++) if (properties[i] == p) return i;
		return -1;
	}

	class_2680 with(class_2680 s, int slot, Object value) {
		int vi = properties[slot].getValues().indexOf(value);
		if (vi < 0) throw new IllegalArgumentException("Cannot set property " + properties[slot] + " to " + value + " on " + this);
		int old = properties[slot].getValues().indexOf(s.values[slot]);
		return states[s.index + (vi - old) * strides[slot]];
	}

	boolean has(int flag) { return (flags & flag) != 0; }

	public int color() { return color; }

	public class_2680 method_9564() { return defaultState; }

	public float method_36555() { return hardness; }

	public static int method_9507(class_2680 s) { return s == null ? 0 : s.rawId; }

	/** States are all made while the blocks register, before any world exists, so reads need no lock. */
	public static class_2680 method_9531(int id) {
		return id >= 0 && id < class_2680.BY_ID.size() ? class_2680.BY_ID.get(id) : class_2680.BY_ID.get(0);
	}

	/** Walls, fences and bars join the sides that face a full block or another of their kind. */
	public static class_2680 method_9510(class_2680 s, class_1936 world, class_2338 pos) {
		if (!s.block.has(CONNECTS)) return s;
		for (class_2350 d : class_2350.class_2353.field_11062) {
			class_2680 o = world.method_8320(pos.method_10093(d));
			boolean join = o.block.has(CONNECTS) || o.block.has(FULL) && !o.method_26164(class_3481.field_15503);
			s = s.method_11657(d == class_2350.field_11043 ? NORTH : d == class_2350.field_11034 ? EAST : d == class_2350.field_11035 ? SOUTH : WEST, join);
		}
		return s;
	}

	public class_6880.class_6883<class_2248> entry() {
		if (entry == null) entry = class_7923.field_41175.entryOf(this);
		return entry;
	}

	@Override public String toString() {
		class_2960 id = class_7923.field_41175.method_10221(this);
		return "Block{" + (id == null ? "?" : id) + "}";
	}
}
