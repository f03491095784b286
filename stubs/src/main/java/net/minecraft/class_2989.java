// Stand-in for Minecraft's ServerAdvancementLoader (intermediary class_2989), written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.DataPacks;

/** Every data/<ns>/advancement/**.json on the class path, by id. */
public final class class_2989 {
	private final Map<class_2960, class_8779> advancements;

	public class_2989(Map<class_2960, class_8779> advancements) { this.advancements = Map.copyOf(advancements); }

	/** Reads them all; a file that does not parse or whose requirements don't match its criteria is skipped with a warning. */
	public static class_2989 load() {
		Map<class_2960, class_8779> out = new LinkedHashMap<>();
		DataPacks.find("data/", ".json").forEach((path, text) -> {
			class_2960 id = DataPacks.id(path, "advancement");
			if (id == null) return;
			try {
				out.put(id, new class_8779(id, parse(JsonParser.parseString(text).getAsJsonObject())));
			} catch (RuntimeException e) {
				System.err.println("Couldn't load advancement " + id + ": " + e.getMessage());
			}
		});
		return new class_2989(out);
	}

	static class_161 parse(JsonObject json) {
		Map<String, class_161.Criterion> criteria = new LinkedHashMap<>();
		JsonObject cs = json.getAsJsonObject("criteria");
		if (cs == null || cs.isEmpty()) throw new IllegalArgumentException("no criteria");
		for (var e : cs.entrySet())
			criteria.put(e.getKey(), new class_161.Criterion(class_2960.of(e.getValue().getAsJsonObject().get("trigger").getAsString())));
		List<List<String>> requirements = new ArrayList<>();
		if (json.has("requirements")) {
			for (JsonElement any : json.getAsJsonArray("requirements")) {
				List<String> names = new ArrayList<>();
				for (JsonElement n : any.getAsJsonArray()) names.add(n.getAsString());
				requirements.add(List.copyOf(names));
			}
		} else {
			for (String name : criteria.keySet()) requirements.add(List.of(name));
		}
		// The requirements must name exactly the criteria.
		Set<String> named = new HashSet<>();
		requirements.forEach(named::addAll);
		if (!named.equals(criteria.keySet()))
			throw new IllegalArgumentException("requirements " + named + " don't match criteria " + criteria.keySet());
		Optional<class_2960> parent = json.has("parent") ? Optional.of(class_2960.of(json.get("parent").getAsString())) : Optional.empty();
		class_2561 title = null;
		String frame = "task";
		boolean announce = false;
		if (json.get("display") instanceof JsonObject d) {
			// A display without a title is accepted here, leaving the title null; Minecraft's
			// codec requires a title, description and icon.
			title = text(d.get("title"));
			if (d.has("frame")) frame = d.get("frame").getAsString();
			announce = !d.has("announce_to_chat") || d.get("announce_to_chat").getAsBoolean();
		}
		return new class_161(parent, Map.copyOf(criteria), List.copyOf(requirements), title, frame, announce);
	}

	/** A text component in JSON: a string, {"text": ...}, {"translate": key, "fallback": ...} or a list of them. */
	private static class_2561 text(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		if (e.isJsonPrimitive()) return class_2561.method_43470(e.getAsString());
		if (e instanceof JsonArray list) {
			class_5250 all = class_2561.method_43473();
			for (JsonElement part : list) all.method_10852(text(part));
			return all;
		}
		JsonObject o = e.getAsJsonObject();
		if (o.has("translate")) {
			String key = o.get("translate").getAsString();
			// The "with" arguments are ignored here, so placeholders stay unfilled; Minecraft
			// fills them in.
			return o.has("fallback") ? class_2561.method_48321(key, o.get("fallback").getAsString()) : class_2561.method_43471(key);
		}
		// An object with neither text nor translate becomes an empty literal here, whereas
		// Minecraft also reads keybind, score, selector and nbt components.
		return class_2561.method_43470(o.has("text") ? o.get("text").getAsString() : "");
	}

	/** get: the advancement with this id, or null. */
	public class_8779 method_12896(class_2960 id) { return advancements.get(id); }

	public Collection<class_8779> all() { return advancements.values(); }
}
