// Stand-in for Minecraft's PlayerAdvancementTracker (intermediary class_2985), written from the mod's callers.
package net.minecraft;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_2985 {
	private final class_3222 owner;
	private final Map<class_2960, Set<String>> obtained = new ConcurrentHashMap<>();

	public class_2985(class_3222 owner) { this.owner = owner; }

	/** getProgress: a snapshot. */
	public class_167 method_12882(class_8779 advancement) {
		return new class_167(advancement.comp_1920().requirements(), Set.copyOf(obtained.getOrDefault(advancement.id(), Set.of())));
	}

	/** grantCriterion: true if the advancement has the criterion and it was not yet obtained. */
	public boolean method_12878(class_8779 advancement, String criterion) {
		class_161 a = advancement.comp_1920();
		if (!a.comp_1915().containsKey(criterion)) return false;
		boolean wasDone = method_12882(advancement).method_740();
		if (!obtained.computeIfAbsent(advancement.id(), k -> new HashSet<>()).add(criterion)) return false;
		// On completion this stub only prints the message to standard output and grants no
		// rewards; Minecraft applies the rewards and, subject to the announceAdvancements game
		// rule, broadcasts the message to players.
		if (!wasDone && method_12882(advancement).method_740() && a.announce() && a.title() != null) {
			String did = switch (a.frame()) {
				case "goal" -> "has reached the goal";
				case "challenge" -> "has completed the challenge";
				default -> "has made the advancement";
			};
			System.out.println(owner.name() + " " + did + " [" + a.title().getString() + "]");
		}
		return true;
	}

	/** Reads the obtained criteria, {"<advancement id>": ["<criterion>", ...]}, as the world keeps them per player. */
	public void load(java.nio.file.Path file) throws java.io.IOException {
		if (!java.nio.file.Files.exists(file)) return;
		for (var e : com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject().entrySet()) {
			Set<String> got = obtained.computeIfAbsent(class_2960.of(e.getKey()), k -> new HashSet<>());
			e.getValue().getAsJsonArray().forEach(c -> got.add(c.getAsString()));
		}
	}

	public void save(java.nio.file.Path file) throws java.io.IOException {
		var o = new com.google.gson.JsonObject();
		new java.util.TreeMap<>(obtained).forEach((id, got) -> {
			var list = new com.google.gson.JsonArray();
			got.stream().sorted().forEach(list::add);
			o.add(id.toString(), list);
		});
		java.nio.file.Files.createDirectories(file.getParent());
		java.nio.file.Files.writeString(file, new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(o));
	}
}
