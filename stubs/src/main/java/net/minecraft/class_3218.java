// Stand-in for Minecraft's ServerWorld (intermediary class_3218), written from the mod's callers and the
// host stand-in's needs: a level of chunks made on demand from its generator. A chunk first gets its base
// terrain and structure starts and references; it is decorated (the generator's own decoration, structure
// markers and the biomes' placed features, step by step) once its eight neighbours have their terrain.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.Structures;

public class class_3218 extends class_1937 implements class_5281 {
	private final MinecraftServer server;
	private final class_5321<class_1937> key;
	private final class_2874 type;
	private final long seed;
	private final class_3215 chunkManager;
	private final class_26 states;
	private final Map<Long, class_2791> chunks = new ConcurrentHashMap<>();
	private final List<class_1297> entities = new CopyOnWriteArrayList<>();
	private class_2338 spawn = new class_2338(0, 64, 0);

	public class_3218(MinecraftServer server, class_5321<class_1937> key, class_2874 type, long seed, class_2794 generator, java.nio.file.Path dataDir) {
		this.server = server;
		this.key = key;
		this.type = type;
		this.seed = seed;
		class_7138 noise = new class_7138(seed);
		this.chunkManager = new class_3215(generator, noise, new class_7869(seed, server.registries(), generator, noise, this));
		this.states = new class_26(dataDir);
	}

	/** The spawn point, as the 1.21.9+ spawn data gives it. */
	public record Spawn(class_2338 method_74897) {}

	public Spawn method_74854() { return new Spawn(spawn); }

	public void setSpawn(class_2338 pos) { spawn = pos; }

	@Override public class_5321<class_1937> method_27983() { return key; }

	@Override public class_2874 method_8597() { return type; }

	@Override public int method_31607() { return type.minY(); }

	@Override public int method_31600() { return type.minY() + type.height() - 1; }

	@Override public MinecraftServer method_8503() { return server; }

	@Override public class_5455 method_30349() { return server.registries(); }

	@Override public class_3218 method_8410() { return this; }

	@Override public long method_8412() { return seed; }

	public class_3215 method_14178() { return chunkManager; }

	public class_3485 method_14183() { return new class_3485(); }

	public class_26 method_17983() { return states; }

	@Override public class_2680 method_8320(class_2338 pos) {
		return terrain(pos.method_10263() >> 4, pos.method_10260() >> 4).getBlockState(pos.method_10263(), pos.method_10264(), pos.method_10260());
	}

	@Override public class_2586 method_8321(class_2338 pos) {
		return terrain(pos.method_10263() >> 4, pos.method_10260() >> 4).getBlockEntity(pos.method_10263(), pos.method_10264(), pos.method_10260());
	}

	@Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
		class_2791 c = terrain(pos.method_10263() >> 4, pos.method_10260() >> 4);
		return c.setBlockState(pos.method_10263(), pos.method_10264(), pos.method_10260(), state) != state;
	}

	@Override public class_2791 method_8392(int cx, int cz) { return terrain(cx, cz); }

	@Override public void method_30771(class_1297 entity) { entities.add(entity); }

	public List<class_1297> entities() { return entities; }

	public Map<Long, class_2791> chunks() { return chunks; }

	/** A chunk with at least its base terrain and structure starts and references. */
	public class_2791 terrain(int cx, int cz) {
		long k = class_1923.toLong(cx, cz);
		class_2791 c = chunks.get(k);
		if (c != null) return c;
		synchronized (this) {
			c = chunks.get(k);
			if (c != null) return c;
			c = new class_2791(new class_1923(cx, cz), type.minY(), type.height());
			chunkManager.method_12129().populateNoise(c, chunkManager.method_41248());
			Structures.fill(this, c);
			chunks.put(k, c);
			return c;
		}
	}

	/** Generates the chunk fully: its neighbours' terrain, then its decoration and features, step by step. */
	public synchronized class_2791 full(int cx, int cz) {
		class_2791 c = terrain(cx, cz);
		if (c.decorated) return c;
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) terrain(cx + dx, cz + dz);
		c.decorated = true;
		class_1923 cp = c.getPos();
		Set<class_6880<class_1959>> biomes = biomesIn(cp);
		class_2338 origin = new class_2338(cp.method_8326(), type.minY(), cp.method_8328());
		for (class_2893.class_2895 step : class_2893.class_2895.values()) {
			chunkManager.method_12129().decorate(this, cp, step);
			Structures.mark(this, c, step);
			Set<class_6880<class_6796>> placed = new LinkedHashSet<>();
			for (class_6880<class_1959> b : biomes) placed.addAll(b.comp_349().features().get(step.ordinal()));
			List<class_6880<class_6796>> order = new ArrayList<>(placed);
			order.sort(Comparator.comparing(p -> p.method_40230().map(k -> k.method_29177().toString()).orElse("")));
			for (class_6880<class_6796> p : order) p.comp_349().feature().comp_349().generate(this, origin);
		}
		return c;
	}

	/** The biomes of a chunk, sampled on the quarter grid at the surface and through the height. */
	private Set<class_6880<class_1959>> biomesIn(class_1923 cp) {
		Set<class_6880<class_1959>> out = new LinkedHashSet<>();
		class_2794 gen = chunkManager.method_12129();
		var sampler = chunkManager.method_41248().method_42371();
		for (int x = cp.method_8326(); x < cp.method_8326() + 16; x += 4)
			for (int z = cp.method_8328(); z < cp.method_8328() + 16; z += 4) {
				for (int y = type.minY(); y < type.minY() + type.height(); y += 32) out.add(gen.method_12098().method_38109(x >> 2, y >> 2, z >> 2, sampler));
			}
		return out;
	}

	@Override public String toString() { return "ServerLevel[" + key.method_29177() + "]"; }
}
