// Stand-in for Minecraft's Chunk (intermediary class_2791): the blocks of a 16-wide column of the
// world, its block entities, and the structures that start in it or reach it.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2791 {
	private final class_1923 pos;
	private final int bottomY, height;
	private final char[] states;
	private final Map<Long, class_2586> blockEntities = new HashMap<>();
	private final Map<class_3195, LongSet> references = new LinkedHashMap<>();
	private final Map<class_3195, class_3195.class_7150> starts = new LinkedHashMap<>();
	/** True once the chunk's features have run. */
	public boolean decorated;

	public class_2791(class_1923 pos, int bottomY, int height) {
		this.pos = pos;
		this.bottomY = bottomY;
		this.height = height;
		states = new char[16 * 16 * height];
	}

	public class_1923 getPos() { return pos; }

	private int index(int x, int y, int z) { return ((y - bottomY) * 16 + (z & 15)) * 16 + (x & 15); }

	public class_2680 getBlockState(int x, int y, int z) {
		if (y < bottomY || y >= bottomY + height) return class_2246.field_10124.method_9564();
		return class_2248.method_9531(states[index(x, y, z)]);
	}

	/** Sets a block and makes or drops its block entity; returns the old state. */
	public class_2680 setBlockState(int x, int y, int z, class_2680 s) {
		if (y < bottomY || y >= bottomY + height) return s;
		int i = index(x, y, z);
		class_2680 old = class_2248.method_9531(states[i]);
		states[i] = (char) s.rawId();
		long key = class_2338.method_10064(x, y, z);
		if (old.method_26204() != s.method_26204()) blockEntities.remove(key);
		if (s.method_26204().entityType != null && !blockEntities.containsKey(key))
			blockEntities.put(key, s.method_26204().entityType.apply(new class_2338(x, y, z), s));
		return old;
	}

	public class_2586 getBlockEntity(int x, int y, int z) { return blockEntities.get(class_2338.method_10064(x, y, z)); }

	public Map<Long, class_2586> blockEntities() { return blockEntities; }

	/** The structures reaching this chunk, with the chunks (as longs) where they start. */
	public Map<class_3195, LongSet> method_12179() { return references; }

	public void addReference(class_3195 s, long startChunk) { references.computeIfAbsent(s, k -> new LongOpenHashSet()).add(startChunk); }

	public Map<class_3195, class_3195.class_7150> starts() { return starts; }

}
