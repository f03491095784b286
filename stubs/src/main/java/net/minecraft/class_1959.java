// Stand-in for Minecraft's Biome (intermediary class_1959), written from the mod's callers: its
// temperature and, per generation step, the placed features that run in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1959 {
	private final float temperature;
	private final List<List<class_6880<class_6796>>> features = new ArrayList<>();

	public class_1959(float temperature) {
		this.temperature = temperature;
		for (int i = 0; i < class_2893.class_2895.values().length; i++) features.add(new ArrayList<>());
	}

	public float method_8712() { return temperature; }

	/** The placed features of each step, by the step's ordinal; the host adds to them. */
	public List<List<class_6880<class_6796>>> features() { return features; }
}
