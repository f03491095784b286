// Stand-in for the Minecraft dedicated server with the Fabric loader, plain:
// reads server.properties, calls every mod's main entrypoint, loads the mods' data, builds the
// overworld, the Nether and the End, generates chunks around the one player and ticks 20 times a second,
// running each console line as that player. save-all and stop write the saved data and a map of each level.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.*;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
	private static final Logger LOG = LoggerFactory.getLogger("Server");
	/** How many chunks around the player are generated in full. */
	public static int viewDistance = 6;

	private Main() {}

	public static void main(String[] args) throws Exception {
		Path dir = Path.of(System.getProperty("roads.dir", "."));
		MinecraftServer server = start(dir);
		class_3222 player = server.method_3760().method_14571().get(0);
		LOG.info("Done! Type a command as {} (tp x y z [dimension], op/deop Player, save-all, stop, roads ..., roadmarks)", "Player");
		var lines = new java.util.concurrent.LinkedBlockingQueue<String>();
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String l; (l = in.readLine()) != null; ) lines.add(l);
			} catch (IOException ignored) {
			}
			lines.add("stop");
		}, "Server console handler");
		console.setDaemon(true);
		console.start();
		boolean running = true;
		while (running) {
			long t0 = System.nanoTime();
			for (String l; (l = lines.poll()) != null && running; ) running = command(server, player, dir, l.trim());
			server.tick();
			long left = 50 - (System.nanoTime() - t0) / 1_000_000;
			if (left > 0) Thread.sleep(left);
		}
		stop(server, dir);
		System.exit(0);
	}

	/** Builds the server in a game folder: config, mods, data, worlds, and the console player at spawn. */
	public static MinecraftServer start(Path dir) throws IOException {
		Properties props = new Properties();
		Path propsFile = dir.resolve("server.properties");
		// A missing file is not created with defaults, as the game's dedicated server does.
		if (Files.exists(propsFile)) try (var r = Files.newBufferedReader(propsFile)) { props.load(r); }
		String seedText = props.getProperty("level-seed", "").trim();
		long seed = seedText.isEmpty() ? new java.util.Random().nextLong() : parseSeed(seedText);
		ConfigRegistry.configDir = dir.resolve("config");
		MinecraftServer server = new MinecraftServer();
		class_5455 reg = server.registries();
		// the mods start first, as the loader does, then the data they bring is loaded
		for (String entry : entrypoints()) {
			LOG.info("Initializing {}", entry);
			try {
				((ModInitializer) Class.forName(entry).getDeclaredConstructor().newInstance()).onInitialize();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Could not start " + entry, e);
			}
		}
		class_2246.field_10124.method_9564();
		for (var f : DataPacks.find("assets/", "/lang/en_us.json").values())
			for (var e : JsonParser.parseString(f).getAsJsonObject().entrySet()) class_2477.EN_US.put(e.getKey(), e.getValue().getAsString());
		Terrain.registerBiomes(reg);
		Structures.register(reg);
		loadTags(reg, class_7924.field_41246, "structure");
		loadTags(reg, class_7924.field_41236, "biome");
		loadFeatures(reg);
		for (var f : DataPacks.find("data/", ".json").entrySet()) {
			class_2960 id = DataPacks.id(f.getKey(), "loot_table");
			if (id != null) reg.method_30530(class_7924.field_50079).add(id, new class_52(JsonParser.parseString(f.getValue()).getAsJsonObject()));
		}
		server.setAdvancements(class_2989.load());
		Path world = dir.resolve("world");
		Files.createDirectories(world);
		LOG.info("Preparing level \"world\" with seed {}", seed);
		addWorld(server, class_1937.field_25179, class_3754.overworld(seed, reg), seed, world.resolve("data"));
		addWorld(server, class_1937.field_25180, class_3754.nether(seed, reg), seed, world.resolve("DIM-1/data"));
		addWorld(server, class_1937.field_25181, class_3754.end(seed, reg), seed, world.resolve("DIM1/data"));
		for (class_3218 w : server.worlds().values()) ServerWorldEvents.LOAD.invoker().onWorldLoad(server, w);
		CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher(), new class_7157(reg), CommandRegistrationCallback.Environment.DEDICATED);
		class_3218 overworld = server.method_30002();
		// Spawn is the top of column 0, 0; the game searches near the origin for a spawn point
		// instead.
		int y = overworld.method_14178().method_12129().method_16397(0, 0, class_2902.class_2903.field_13194, overworld, overworld.method_14178().method_41248());
		overworld.setSpawn(new class_2338(0, y, 0));
		class_3222 player = new class_3222(overworld);
		player.method_14236().load(advancements(dir, player));
		server.method_3760().method_14571().add(player);
		player.teleport(overworld, 0.5, y, 0.5);
		around(player);
		return server;
	}

	private static long parseSeed(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return s.hashCode();
		}
	}

	private static void addWorld(MinecraftServer server, class_5321<class_1937> key, class_3754 gen, long seed, Path data) {
		server.worlds().put(key, new class_3218(server, key, new class_2874(gen.hasCeiling(), gen.bottomY(), gen.height()), seed, gen, data));
	}

	/** The main entrypoints of every fabric.mod.json on the class path. */
	private static List<String> entrypoints() throws IOException {
		List<String> out = new ArrayList<>();
		for (URL u : java.util.Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (var in = u.openStream()) {
				JsonObject mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				LOG.info("Loading mod {} {}", mod.get("id").getAsString(), mod.has("version") ? mod.get("version").getAsString() : "");
				JsonObject eps = mod.getAsJsonObject("entrypoints");
				// Only main entrypoints run; Fabric on a dedicated server also runs each mod's
				// server entrypoints.
				if (eps == null || !eps.has("main")) continue;
				for (JsonElement e : eps.getAsJsonArray("main"))
					out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
			}
		}
		return out;
	}

	/** Binds data-pack tags (data/<ns>/tags/worldgen/<kind>/*.json) to the registry's entries; #tags nest. */
	private static <T> void loadTags(class_5455 reg, class_5321<class_2378<T>> key, String kind) {
		class_2378<T> r = reg.method_30530(key);
		Map<class_2960, List<String>> tags = new java.util.HashMap<>();
		for (var f : DataPacks.find("data/", ".json").entrySet()) {
			class_2960 id = DataPacks.id(f.getKey(), "tags/worldgen/" + kind);
			if (id == null) continue;
			List<String> values = new ArrayList<>();
			for (JsonElement v : JsonParser.parseString(f.getValue()).getAsJsonObject().getAsJsonArray("values"))
				values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
			tags.put(id, values);
		}
		for (var t : tags.entrySet()) {
			var tag = class_6862.method_40092(key, t.getKey());
			r.bind(tag, members(r, key, tags, t.getValue(), new java.util.HashSet<>()));
		}
	}

	private static <T> List<class_2960> members(class_2378<T> r, class_5321<class_2378<T>> key, Map<class_2960, List<String>> tags, List<String> values, java.util.Set<class_2960> seen) {
		List<class_2960> out = new ArrayList<>();
		for (String v : values) {
			if (!v.startsWith("#")) {
				class_2960 id = class_2960.method_12829(v);
				if (id != null) out.add(id);
				continue;
			}
			class_2960 t = class_2960.of(v.substring(1));
			if (!seen.add(t)) continue;
			// A #tag no file defines adds only entries already bound to it, with no error; the
			// game's tag loader reports such a missing reference.
			if (tags.containsKey(t)) out.addAll(members(r, key, tags, tags.get(t), seen));
			var tag = class_6862.method_40092(key, t);
			r.method_42017().filter(e -> e.method_40220(tag)).forEach(e -> out.add(e.method_40237().method_29177()));
		}
		return out;
	}

	/** Configured and placed features from data, then the biome additions the mods asked for. */
	private static void loadFeatures(class_5455 reg) {
		var configured = reg.method_30530(class_7924.CONFIGURED_FEATURE);
		var placed = reg.method_30530(class_7924.field_41245);
		Map<String, String> files = DataPacks.find("data/", ".json");
		for (var f : files.entrySet()) {
			class_2960 id = DataPacks.id(f.getKey(), "worldgen/configured_feature");
			if (id == null) continue;
			JsonObject o = JsonParser.parseString(f.getValue()).getAsJsonObject();
			// Only the type is read and every configured feature gets the same empty config, where
			// the game decodes each file's config for its feature type.
			var feature = class_7923.field_41144.method_17966(class_2960.of(o.get("type").getAsString()));
			if (feature.isEmpty()) LOG.error("Unknown feature type {} in {}", o.get("type"), id);
			else configured.add(id, new class_2975(feature.get(), class_3111.INSTANCE));
		}
		for (var f : files.entrySet()) {
			class_2960 id = DataPacks.id(f.getKey(), "worldgen/placed_feature");
			if (id == null) continue;
			var cf = configured.entry(class_2960.of(JsonParser.parseString(f.getValue()).getAsJsonObject().get("feature").getAsString()));
			if (cf == null) LOG.error("Unknown configured feature in placed feature {}", id);
			else placed.add(id, new class_6796(cf));
		}
		for (var a : BiomeModifications.ADDITIONS) {
			var p = placed.method_46746(a.feature());
			if (p.isEmpty()) {
				LOG.error("Biome modification asks for unknown placed feature {}", a.feature().method_29177());
				continue;
			}
			reg.method_30530(class_7924.field_41236).method_42017().forEach(b -> {
				if (a.selector().test(new BiomeSelectionContext(b))) b.comp_349().features().get(a.step().ordinal()).add(p.get());
			});
		}
	}

	/** Generates in full the chunks around a player. */
	public static void around(class_3222 p) {
		class_3218 w = p.method_51469();
		int cx = (int) Math.floor(p.method_23317()) >> 4, cz = (int) Math.floor(p.method_23321()) >> 4;
		// The radius comes from viewDistance, 6 unless changed, not from the view-distance
		// property, which the game reads and defaults to 10.
		for (int r = 0; r <= viewDistance; r++)
			for (int dx = -r; dx <= r; dx++)
				for (int dz = -r; dz <= r; dz++)
					if (Math.max(Math.abs(dx), Math.abs(dz)) == r) w.full(cx + dx, cz + dz);
	}

	/** Runs one console line as the player; false on stop. */
	public static boolean command(MinecraftServer server, class_3222 player, Path dir, String line) {
		if (line.startsWith("/")) line = line.substring(1);
		if (line.isEmpty()) return true;
		String[] w = line.split(" +");
		try {
			switch (w[0]) {
				case "stop" -> {
					return false;
				}
				case "save-all" -> {
					save(server, dir);
					return true;
				}
				case "op", "deop" -> {
					if (w.length == 2 && w[1].equals("Player")) {
						// Only the console player, named Player, can be opped, and nothing goes to
						// ops.json as in the game.
						player.operator = w[0].equals("op");
						System.out.println(player.operator ? "Made Player a server operator" : "Made Player no longer a server operator");
					} else System.out.println("That player does not exist");
					return true;
				}
				case "tp" -> {
					if (w.length == 4 || w.length == 5) {
						// A fifth word naming a dimension is this host's own form; vanilla tp
						// takes no dimension and needs execute in for that.
						class_3218 to = w.length == 5 ? server.world(class_5321.method_29179(class_1937.DIMENSION, class_2960.of(w[4]))) : player.method_51469();
						if (to == null) {
							System.out.println("Unknown dimension " + w[4]);
							return true;
						}
						double x = coord(w[1], player.method_23317()), y = coord(w[2], player.method_23318()), z = coord(w[3], player.method_23321());
						to.full((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
						player.teleport(to, x, y, z);
						around(player);
						System.out.printf("Teleported Player to %.6f, %.6f, %.6f%n", x, y, z);
						return true;
					}
				}
				default -> {
				}
			}
		} catch (NumberFormatException e) {
			System.out.println("Expected a number: " + line);
			return true;
		}
		class_2170.execute(server.dispatcher(), line, source(server, player));
		return true;
	}

	private static double coord(String s, double here) {
		// Only ~ and plain numbers: vanilla also takes ^ local coordinates and centres whole x and
		// z on the block, which this does not.
		return s.startsWith("~") ? here + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s);
	}

	/** The player as a command source, printing to the console. */
	public static class_2168 source(MinecraftServer server, class_3222 p) {
		// Console lines run as the player, at level 4 when opped; the game's console runs commands
		// as the server at the top level.
		return new class_2168(server, p.method_51469(), new class_243(p.method_23317(), p.method_23318(), p.method_23321()), p, p.operator ? 4 : 0, System.out::println);
	}

	/** Writes the saved data and the maps. */
	public static void save(MinecraftServer server, Path dir) {
		System.out.println("Saving the game (this may take a moment!)");
		server.save();
		for (class_3222 p : server.method_3760().method_14571())
			try {
				p.method_14236().save(advancements(dir, p));
			} catch (IOException e) {
				LOG.error("Could not save the advancements of {}", p.name(), e);
			}
		for (class_3218 w : server.worlds().values()) {
			// The map images are this host's own output; the game's save-all writes none.
			Path png = dir.resolve("world/map-" + w.method_27983().method_29177().method_12832() + ".png");
			try {
				MapRenderer.write(w, png);
			} catch (IOException e) {
				LOG.error("Could not write {}", png, e);
			}
		}
		System.out.println("Saved the game");
	}

	private static Path advancements(Path dir, class_3222 p) {
		return dir.resolve("world/advancements/" + p.method_5667() + ".json");
	}

	private static void stop(MinecraftServer server, Path dir) {
		System.out.println("Stopping the server");
		save(server, dir);
		for (class_3218 w : server.worlds().values()) ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, w);
	}
}
