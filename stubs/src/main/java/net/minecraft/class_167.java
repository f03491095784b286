// Stand-in for Minecraft's AdvancementProgress (intermediary class_167), written from the mod's callers.
package net.minecraft;

import java.util.List;
import java.util.Set;

/** One player's progress on one advancement: the criteria obtained, against its requirements. */
public record class_167(List<List<String>> requirements, Set<String> obtained) {
	/** isDone: every requirement has one of its criteria obtained (no requirements: never done). */
	public boolean method_740() {
		if (requirements.isEmpty()) return false;
		for (List<String> any : requirements)
			if (any.stream().noneMatch(obtained::contains)) return false;
		return true;
	}
}
