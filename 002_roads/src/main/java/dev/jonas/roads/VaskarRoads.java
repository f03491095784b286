/*
 * Wires the mod into the game: it registers the two road features and the config spec, adds those
 * features to biomes, and hooks player travel ticks, world load and unload, and the chat commands.
 * Commands read the per-level road state through Roads.net or NetherRoads.net, which can return
 * null, and then usually return 0. Results go back to the command source as feedback lines. Some
 * commands also write files relative to the working directory, and roadmarks computes off the
 * server thread before handing its lines back.
 */
package dev.jonas.roads;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_12099;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2262;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

public final class VaskarRoads implements ModInitializer {
	/**
	 * Namespace for every identifier built by id(); the registration paths and the biome feature
	 * keys below must use the same paths, "roads" and "nether_roads".
	 */
	public static final String ID = "vaskar_roads";
	static final Logger LOG = LogUtils.getLogger();
	static class_2960 id(String path) { return class_2960.method_60655(ID, path); }

	@Override
	public void onInitialize() {
		// Both features are registered under mod-namespaced ids before the biome modifications
		// refer to those ids as keys.
		class_2378.method_10230(class_7923.field_41144, id("roads"), new RoadFeature());
		class_2378.method_10230(class_7923.field_41144, id("nether_roads"), new NetherRoadFeature());
		ConfigRegistry.INSTANCE.register(ID, ModConfig.Type.COMMON, RoadsConfig.SPEC);
		// BiomeSelectors.all() also matches Nether biomes, so those get this feature as well as
		// the nether one added next.
		BiomeModifications.addFeature(BiomeSelectors.all(), class_2893.class_2895.field_13179, class_5321.method_29179(class_7924.field_41245, id("roads")));
		BiomeModifications.addFeature(BiomeSelectors.foundInTheNether(), class_2893.class_2895.field_13179,
			class_5321.method_29179(class_7924.field_41245, id("nether_roads")));
		// Runs after every server tick and calls Travel.tick once for each online player.
		ServerTickEvents.END_SERVER_TICK.register(server -> { for (var p : server.method_3760().method_14571()) Travel.tick(p); });
		// Load notifies only Roads, while unload below notifies both Roads and NetherRoads.
		ServerWorldEvents.LOAD.register((server, level) -> Roads.loaded(level));
		ServerWorldEvents.UNLOAD.register((server, level) -> { Roads.unloaded(level); NetherRoads.unloaded(level); });
		CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> commands(dispatcher));
	}

	private static void commands(CommandDispatcher<class_2168> d) {
		// Registered outside the permission-gated "roads" tree, so any command source can run
		// roadmarks.
		d.register(class_2170.method_9247("roadmarks").executes(c -> roadmarks(c.getSource())));
		// Every subcommand hangs off this node, so the permission check in requires gates all of
		// them.
		d.register(class_2170.method_9247("roads")
			.requires(s -> s.method_75037().hasPermission(class_12099.field_63210))
			.then(class_2170.method_9247("netherat")
				.then(class_2170.method_9244("x", IntegerArgumentType.integer()).then(class_2170.method_9244("z", IntegerArgumentType.integer()).executes(c -> {
					NetherRoads.Net net = NetherRoads.net(c.getSource().method_9225());
					// With no Nether net this returns 0 silently, whereas the nether subcommand
					// reports the absence.
					if (net == null) return 0;
					String l = NetherRoadFeature.explain(net, IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "z"));
					c.getSource().method_9226(() -> class_2561.method_43470(l), false);
					return 1;
				}))))
			.then(class_2170.method_9247("nether").executes(c -> nether(c.getSource(), 400))
				.then(class_2170.method_9244("blocks", IntegerArgumentType.integer(16, 4000)).executes(c -> nether(c.getSource(), IntegerArgumentType.getInteger(c, "blocks")))))
			.then(class_2170.method_9247("under").then(class_2170.method_9244("pos", class_2277.method_9737()).executes(c -> {
				var v = class_2277.method_9736(c, "pos");
				// Uses the exact double coordinates; a null kind is reported as "no road" and
				// gives result 0.
				String k = Travel.kind(c.getSource().method_9225(), v.field_1352, v.field_1351, v.field_1350);
				c.getSource().method_9226(() -> class_2561.method_43470(k == null ? "no road" : k), false);
				return k == null ? 0 : 1;
			})))
			.then(class_2170.method_9247("why")
				.then(class_2170.method_9244("i", IntegerArgumentType.integer()).then(class_2170.method_9244("j", IntegerArgumentType.integer()).executes(c -> {
					Roads.Net net = Roads.net(c.getSource().method_9225());
					if (net == null) return 0;
					// i and j go to explain unchanged, with no conversion from block coordinates
					// as find and dump do through cell().
					for (String l : net.explain(IntegerArgumentType.getInteger(c, "i"), IntegerArgumentType.getInteger(c, "j")))
						c.getSource().method_9226(() -> class_2561.method_43470(l), false);
					return 1;
				}))))
			.then(class_2170.method_9247("route")
				.then(class_2170.method_9244("from", class_2262.method_9698()).then(class_2170.method_9244("to", class_2262.method_9698()).executes(c -> {
					var pts = Roads.route(c.getSource().method_9225(), class_2262.method_48299(c, "from"), class_2262.method_48299(c, "to"));
					// The command result is the point count, so an empty route yields 0 along with
					// the "No road" message.
					StringBuilder sb = new StringBuilder(pts.isEmpty() ? "No road between them" : pts.size() + " points:");
					for (var p : pts) sb.append(' ').append(p.method_10263()).append(',').append(p.method_10264()).append(',').append(p.method_10260());
					c.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
					return pts.size();
				}))))
			.then(class_2170.method_9247("find")
				.then(class_2170.method_9244("what", StringArgumentType.word())
					.suggests((c, b) -> class_2172.method_9253(new String[]{"bridge", "tunnel", "rest", "mouth"}, b))
					.executes(c -> {
						Roads.Net net = Roads.net(c.getSource().method_9225());
						if (net == null) return 0;
						// Flooring before the shift matters for negatives, e.g. x = -16.5 floors
						// to -17 and -17 >> 4 gives chunk -2, whereas a plain cast gives -16 and
						// chunk -1.
						var here = new class_1923(
							(int) Math.floor(c.getSource().method_9222().field_1352) >> 4, (int) Math.floor(c.getSource().method_9222().field_1350) >> 4);
						String what = StringArgumentType.getString(c, "what");
						if ("mouth".equals(what)) {
							StringBuilder sb = new StringBuilder("tunnel mouths (x y z yaw):");
							// Searches two cells around the caller; each entry is printed as four
							// ints, x, y, z and yaw.
							for (int[] m : net.mouths(net.cell(here.field_9181), net.cell(here.field_9180), 2))
								sb.append(' ').append(m[0]).append(',').append(m[1]).append(',').append(m[2]).append(',').append(m[3]);
							c.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
							return 1;
						}
						byte mode = "tunnel".equals(what) ? Roads.TUNNEL : Roads.BRIDGE;
						// "rest" collects rest spots on nearby edges. Any other word, even an
						// unrecognised one, reaches find with BRIDGE and so lists bridges.
						var found = "rest".equals(what)
							? RoadFeature.restSpots(net.edgesNear(net.cell(here.field_9181), net.cell(here.field_9180), 2), net.seed)
							: net.find(net.cell(here.field_9181), net.cell(here.field_9180), 2, mode);
						// The count prefixes the list and is also the command result, so finding
						// nothing returns 0.
						StringBuilder sb = new StringBuilder(found.size() + " found:");
						for (var p : found) sb.append(' ').append(p.method_10263()).append(',').append(p.method_10264()).append(',').append(p.method_10260());
						c.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
						return found.size();
					})))
			.then(class_2170.method_9247("at").then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> {
				var p = class_2262.method_48299(c, "pos");
				var rn = Roads.net(c.getSource().method_9225());
				if (rn == null) return 0;
				// plan takes block x and z directly; the y of the argument is ignored.
				String l = rn.plan(p.method_10263(), p.method_10260());
				c.getSource().method_9226(() -> class_2561.method_43470(l), false);
				return 1;
			})))
			.then(class_2170.method_9247("dump").then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> {
				var p = class_2262.method_48299(c, "pos");
				var rn = Roads.net(c.getSource().method_9225());
				if (rn == null) return 0;
				// The header names the columns appended per sample below, with the edge index
				// first and the sample index k second.
				StringBuilder sb = new StringBuilder("edge,k,x,z,s,mode,live,hw" + System.lineSeparator());
				int id = 0;
				// Block coordinates are shifted to chunks and mapped to cells, then edges within
				// one cell are dumped; id numbers them in iteration order.
				for (var r : rn.edgesNear(rn.cell(p.method_10263() >> 4), rn.cell(p.method_10260() >> 4), 1)) {
					for (int k = 0; k < r.n; k++)
						sb.append(id).append(',').append(k).append(',').append(r.x[k]).append(',').append(r.z[k]).append(',')
							.append(r.s[k]).append(',').append(r.mode[k]).append(',').append(r.live[k]).append(',').append(r.hw[k]).append(System.lineSeparator());
					id++;
				}
				// The file is overwritten on each run; a write failure returns 0 without any
				// feedback.
				try { Files.writeString(Path.of("roads-dump.csv"), sb); } catch (java.io.IOException e) { return 0; }
				// Copied because id is reassigned and the feedback lambda needs an effectively
				// final value.
				int n = id;
				c.getSource().method_9226(() -> class_2561.method_43470(n + " roads written to roads-dump.csv"), false);
				return n;
			})))
			.then(class_2170.method_9247("stats").executes(c -> {
				String r = Stats.report();
				c.getSource().method_9226(() -> class_2561.method_43470(r), false);
				return 1;
			}).then(class_2170.method_9247("reset").executes(c -> { Stats.reset(); return 1; })))
			.then(class_2170.method_9247("places").executes(c -> places(c.getSource(), 2))
				.then(class_2170.method_9244("cells", IntegerArgumentType.integer(0, 6)).executes(c -> places(c.getSource(), IntegerArgumentType.getInteger(c, "cells")))))
		);
	}

	/**
	 * Prints Nether nodes within r blocks of the source, then one summary per way near it, and
	 * writes every way sample to nether_ways.txt; returns the number of ways.
	 */
	private static int nether(class_2168 src, int r) {
		NetherRoads.Net net = NetherRoads.net(src.method_9225());
		if (net == null) { src.method_9213(class_2561.method_43470("No Nether ways here")); return 0; }
		class_243 at = src.method_9222();
		for (NetherRoads.Node n : net.nodesWithin((float) at.field_1352, (float) at.field_1350, r)) {
			src.method_9226(() -> class_2561.method_43470("place " + n.id() + " " + n.x() + " " + n.z()
				+ " ground " + n.ground() + (n.faced() ? " gate " + n.gx() + " " + n.gz() : "")), false);
		}
		// count is both the way index written into the dump and the command result.
		int count = 0; StringBuilder dump = new StringBuilder();
		for (NetherRoads.Way w : net.waysAround((float) at.field_1352, (float) at.field_1350, r)) {
			// The histogram is indexed by the raw mode byte, so mode values must lie within 0..3.
			int[] kinds = new int[4];
			for (byte m : w.mode) kinds[m]++;
			for (int k = 0; k < w.n; k++)
				dump.append(count).append(' ').append(k).append(' ').append((int) Math.floor(w.x[k])).append(' ')
					.append(w.s[k]).append(' ').append((int) Math.floor(w.z[k])).append(' ').append(w.mode[k]).append("\n");
			// The summary samples the middle point, e.g. n = 9 gives index 4.
			int mid = w.n / 2;
			String line = "way " + w.a.x() + "," + w.a.z() + " -> " + w.b.x() + "," + w.b.z()
				+ " len " + w.n + " road " + kinds[NetherRoads.ROAD] + " bridge " + kinds[NetherRoads.BRIDGE]
				+ " tunnel " + kinds[NetherRoads.TUNNEL] + " causeway " + kinds[NetherRoads.CAUSEWAY]
				+ " mid " + (int) Math.floor(w.x[mid]) + " " + (int) w.s[mid] + " " + (int) Math.floor(w.z[mid]);
			src.method_9226(() -> class_2561.method_43470(line), false); count++;
		}
		// A failed write is ignored, and the way count is still returned.
		try { Files.writeString(Path.of("nether_ways.txt"), dump); } catch (java.io.IOException e) {}
		return count;
	}

	/**
	 * Lists named places and busy crossroads in the 3×3 cells around the caller, with two
	 * copy-paste waypoint strings per entry.
	 */
	private static int roadmarks(class_2168 src) {
		var level = src.method_9225();
		var rn = Roads.net(level);
		if (rn == null) { src.method_9213(class_2561.method_43470("No roads here")); return 0; }
		class_2338 pos = class_2338.method_49638(src.method_9222());
		final int ci = rn.cell(pos.method_10263() >> 4), cj = rn.cell(pos.method_10260() >> 4);
		final String dim = level.method_27983().method_29177().toString();
		// Built-in dimensions map to fixed names; any other id has ':' replaced by '$', e.g.
		// "mymod:deep" becomes "mymod$deep".
		final String xdim = dim.equals("minecraft:overworld") ? "overworld"
			: dim.equals("minecraft:the_nether") ? "the-nether"
			: dim.equals("minecraft:the_end") ? "the-end"
			: dim.replace(':', '$');
		src.method_9226(() -> class_2561.method_43470("Looking for places and crossroads near..."), false);
		// The scan runs on the common fork-join pool and posts its finished lines back through the
		// server executor, so feedback is sent on the server thread; the command returns 1 before
		// any result exists.
		java.util.concurrent.CompletableFuture.runAsync(() -> {
			var lines = new java.util.ArrayList<String>();
			for (int i = ci - 1; i <= ci + 1; i++)
				for (int j = cj - 1; j <= cj + 1; j++) {
					var n = rn.node(i, j);
					String name;
					// Settled nodes are always listed; an unsettled node counts roads only when it
					// has no place, so an unsettled node with a place keeps roads at 0 and is
					// skipped.
					if (n.settled()) name = RoadFeature.pretty(n.id());
					else {
						int roads = 0;
						if (n.place() == null)
							for (int[] q : rn.incident(i, j)) if (rn.edge(q[0], q[1], q[2]) != null) roads++;
						// Fewer than three existing incident edges is not treated as a crossroads
						// here.
						if (roads < 3) continue;
						name = "Crossroads";
					}
					int x = n.gx(), y = n.ground(), z = n.gz();
					// Colon-separated waypoint line using the name's first letter as the symbol;
					// the field after z is 10 for settled nodes and 6 for crossroads.
					String xaero = "xaero-waypoint:" + name + ":" + name.charAt(0) + ":" + x + ":" + y + ":" + z
						+ ":" + (n.settled() ? 10 : 6) + ":false:0:Internal-" + xdim + "-waypoints";
					// Bracketed form that carries the full dimension id rather than the mapped
					// xdim.
					String jm = "[name:\"" + name + "\", x:" + x + ", y:" + y + ", z:" + z + ", dim:" + dim + "]";
					lines.add(name + "  " + jm + "  " + xaero);
				}
			// Sends the empty-result notice or the lines from the server thread, in scan order.
			level.method_8503().execute(() -> {
				if (lines.isEmpty()) src.method_9226(() -> class_2561.method_43470("No places or crossroads near"), false);
				for (String l : lines) src.method_9226(() -> class_2561.method_43470(l), false);
			});
		});
		return 1;
	}

	/**
	 * Lists every node in the square of r cells around the centre that has a place or any road,
	 * returning the number of lines sent.
	 */
	private static int places(class_2168 src, int r) {
		var level = src.method_9225();
		var net = Roads.net(level);
		if (net == null) { src.method_9213(class_2561.method_43470("No roads in " + level.method_27983().method_29177())); return 0; }
		// Centre on the spawn chunk unless an entity ran the command
		class_1923 here = new class_1923(net.level.method_74854().method_74897());
		// An entity's chunk replaces the spawn chunk.
		if (src.method_9228() != null) here = src.method_9228().method_31476();
		int ci = net.cell(here.field_9181), cj = net.cell(here.field_9180), count = 0;
		for (int i = ci - r; i <= ci + r; i++)
			for (int j = cj - r; j <= cj + r; j++) {
				var n = net.node(i, j);
				int roads = 0;
				// Counts only incident slots whose edge actually exists.
				for (int[] q : net.incident(i, j)) if (net.edge(q[0], q[1], q[2]) != null) roads++;
				// Unlike roadmarks, a single road is enough to list a node, and placed but
				// unsettled nodes appear marked "(kept clear)".
				if (n.place() == null && roads == 0) continue;
				String what = n.place() == null ? "crossroads" : n.id() + (n.settled() ? "" : " (kept clear)");
				String line = "[" + i + "," + j + "] " + what
					+ " at " + n.gx() + " " + n.ground() + " " + n.gz() + ", " + roads + " roads"
					+ (net.onHighway(n) ? ", highway" : "");
				src.method_9226(() -> class_2561.method_43470(line), false); count++;
			}
		return count;
	}
}
