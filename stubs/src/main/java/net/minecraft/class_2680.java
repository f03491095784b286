// Stand-in for Minecraft's BlockState (intermediary class_2680), written from the mod's callers. Every
// state of a block is made once, with its block, so states compare by identity as in the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2680 {
	static final List<class_2680> BY_ID = new ArrayList<>();
	final class_2248 block;
	final Comparable<?>[] values;
	final int index, rawId;

	class_2680(class_2248 block, Comparable<?>[] values, int index) {
		this.block = block;
		this.values = values;
		this.index = index;
		synchronized (BY_ID) {
			rawId = BY_ID.size();
			BY_ID.add(this);
		}
	}

	public class_2248 method_26204() { return block; }

	public boolean method_27852(class_2248 b) { return block == b; }

	public boolean method_28498(class_2769<?> p) { return block.slot(p) >= 0; }

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T method_11654(class_2769<T> p) {
		int s = block.slot(p);
		if (s < 0) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
		return (T) values[s];
	}

	public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> p, V value) {
		int s = block.slot(p);
		if (s < 0) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
		return block.with(this, s, value);
	}

	public boolean method_26164(class_6862<class_2248> tag) { return block.entry().method_40220(tag); }

	public boolean method_26215() { return block.has(class_2248.AIR); }

	public boolean method_51366() { return block.has(class_2248.SOLID); }

	public boolean method_45474() { return block.has(class_2248.REPLACEABLE); }

	public boolean method_31709() { return block.entityType != null; }

	/**
	 * The world and position are ignored, so the block's FULL flag alone decides. The game's check
	 * depends on the block and its shape.
	 */
	public boolean method_26234(class_1922 world, class_2338 pos) { return block.has(class_2248.FULL); }

	/** A plant needs soil under it; every other block stands anywhere. */
	public boolean method_26184(class_1922 world, class_2338 pos) {
		if (!block.has(class_2248.PLANT)) return true;
		return world.method_8320(new class_2338(pos.method_10263(), pos.method_10264() - 1, pos.method_10260())).method_26234(world, pos);
	}

	public class_3610 method_26227() {
		if (block.fluid != null) return block.fluid;
		// Only the stairs' waterlogged property gives water here. In the game, any waterlogged
		// block holds still water.
		for (int i = 0; i < values.length; i++)
			if (block.properties[i] == class_2510.field_11573 && (Boolean) values[i]) return class_3610.WATER;
		return class_3610.EMPTY;
	}

	public int rawId() { return rawId; }

	@Override public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(block));
		if (values.length > 0) {
			sb.append('[');
			for (int i = 0; i < values.length; i++) sb.append(i > 0 ? "," : "").append(block.properties[i]).append('=').append(values[i]);
			sb.append(']');
		}
		return sb.toString();
	}
}
