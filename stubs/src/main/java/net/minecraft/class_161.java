// Stand-in for Minecraft's Advancement (intermediary class_161), written from the mod's callers.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * @param comp_1915 criteria by name
 * @param requirements all of the outer list are needed, any one of each inner list
 * @param title the display title, or null when the advancement has no display
 * @param frame "task", "goal" or "challenge"
 * @param announce whether being done is announced
 */
public record class_161(Optional<class_2960> parent, Map<String, Criterion> comp_1915, List<List<String>> requirements,
		class_2561 title, String frame, boolean announce) {
	/** A criterion: its trigger (its conditions are not needed here). */
	public record Criterion(class_2960 trigger) {}
}
