// Stand-in for Minecraft's MinecraftServer, written from the mod's callers and the host's needs: the
// registries, the worlds, the players, the advancements, the command dispatcher and the task queue that
// the tick runs.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer implements Executor {
	private final class_5455 registries = new class_5455();
	private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
	private final class_3324 players = new class_3324();
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private class_2989 advancements;
	private long ticks;

	public class_5455 registries() { return registries; }

	public Map<class_5321<class_1937>, class_3218> worlds() { return worlds; }

	public class_3218 world(class_5321<class_1937> key) { return worlds.get(key); }

	public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

	public class_3324 method_3760() { return players; }

	public class_2989 method_3851() { return advancements; }

	public void setAdvancements(class_2989 loader) { advancements = loader; }

	public CommandDispatcher<class_2168> dispatcher() { return dispatcher; }

	public long ticks() { return ticks; }

	/** Queues a task for the server thread; it runs at the next tick. */
	@Override public void execute(Runnable task) { tasks.add(task); }

	/** Runs the queued tasks, ticks the players and their surroundings, then fires END_SERVER_TICK. */
	public void tick() {
		for (Runnable r; (r = tasks.poll()) != null; ) r.run();
		for (var p : players.method_14571()) {
			p.tick();
			Main.around(p);
		}
		for (class_3218 w : worlds.values()) for (var e : w.entities()) e.tick();
		ticks++;
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	/** Writes the saved data of every world. */
	public void save() {
		for (class_3218 w : worlds.values()) w.method_17983().save();
	}
}
