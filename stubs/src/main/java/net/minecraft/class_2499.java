// Stand-in for Minecraft's NbtList (intermediary class_2499), written from the mod's callers.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** A list of tags; like the game's since 1.21.5, its elements need not share one type. */
public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
	private final List<class_2520> items = new ArrayList<>();

	public class_2499() {
	}

	@Override
	public class_2520 get(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public class_2520 set(int index, class_2520 tag) {
		return items.set(index, Objects.requireNonNull(tag));
	}

	@Override
	public void add(int index, class_2520 tag) {
		items.add(index, Objects.requireNonNull(tag));
	}

	@Override
	public class_2520 remove(int index) {
		return items.remove(index);
	}

	@Override
	public byte getType() {
		return TYPE_LIST;
	}

	@Override
	public class_2499 copy() {
		class_2499 copy = new class_2499();
		for (class_2520 t : items) copy.add(t.copy());
		return copy;
	}

	@Override
	public String toString() {
		return items.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
	}
}
