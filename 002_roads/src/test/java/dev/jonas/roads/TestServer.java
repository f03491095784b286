package dev.jonas.roads;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** The host stand-in started once in a test JVM (each test class runs in a JVM of its own). */
final class TestServer {
	static final long SEED = 12345L;
	final Path dir;
	final MinecraftServer server;
	final class_3222 player;

	/** Starts a server in a fresh folder with a fixed seed and the given config lines appended to the defaults' file. */
	TestServer(String... config) {
		try {
			dir = Files.createTempDirectory("roads");
			Files.writeString(dir.resolve("server.properties"), "level-seed=" + SEED + "\n");
			if (config.length > 0) {
				Files.createDirectories(dir.resolve("config"));
				Files.writeString(dir.resolve("config/" + VaskarRoads.ID + "-common.toml"), String.join("\n", config) + "\n");
			}
			Main.viewDistance = 1;
			server = Main.start(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		player = server.method_3760().method_14571().get(0);
	}

	class_3218 world(class_5321<class_1937> key) { return server.world(key); }

	class_3218 overworld() { return server.method_30002(); }

	/** Re-reads the config file after an edit and unloads and loads every level again, dropping its road net, as a restart would. */
	void reload(String... config) {
		try {
			Files.writeString(dir.resolve("config/" + VaskarRoads.ID + "-common.toml"), String.join("\n", config) + "\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ConfigRegistry.INSTANCE.register(VaskarRoads.ID, net.neoforged.fml.config.ModConfig.Type.COMMON, RoadsConfig.SPEC);
		for (class_3218 w : server.worlds().values()) ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, w);
		for (class_3218 w : server.worlds().values()) ServerWorldEvents.LOAD.invoker().onWorldLoad(server, w);
	}

	/** Runs a command line as the console player would, at a position of a level; returns what it printed and its result last. */
	Result run(class_3218 world, double x, double y, double z, String line) {
		return run(world, x, y, z, 4, line);
	}

	Result run(class_3218 world, double x, double y, double z, int level, String line) {
		List<String> out = new ArrayList<>();
		class_2168 src = new class_2168(server, world, new class_243(x, y, z), player, level, out::add);
		int r = class_2170.execute(server.dispatcher(), line, src);
		return new Result(out, r);
	}

	/** Runs the server's queued tasks, as a tick does. */
	void tick() { server.tick(); }

	record Result(List<String> lines, int value) {
		String text() { return String.join("\n", lines); }
	}
}
