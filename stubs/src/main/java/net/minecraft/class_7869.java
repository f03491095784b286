// Stand-in for Minecraft's StructurePlacementCalculator (intermediary class_7869), written from the mod's
// callers: one per world, the structure seed and what structure checks need, with ring positions cached.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_7869 {
	private final long seed;
	private final class_5455 registries;
	private final class_2794 generator;
	private final class_7138 noise;
	private final class_5539 heightView;
	private final Map<class_6871, List<class_1923>> rings = new ConcurrentHashMap<>();

	public class_7869(long seed, class_5455 registries, class_2794 generator, class_7138 noise, class_5539 heightView) {
		this.seed = seed;
		this.registries = registries;
		this.generator = generator;
		this.noise = noise;
		this.heightView = heightView;
	}

	/** getStructureSeed. */
	public long method_46714() { return seed; }

	public class_5455 registries() { return registries; }

	public class_2794 generator() { return generator; }

	public class_7138 noise() { return noise; }

	public class_5539 heightView() { return heightView; }

	/** The start chunks of a concentric-rings placement in this world, computed once. */
	public List<class_1923> ringPositions(class_6871 placement) {
		return rings.computeIfAbsent(placement, p -> List.copyOf(p.positions(seed)));
	}
}
