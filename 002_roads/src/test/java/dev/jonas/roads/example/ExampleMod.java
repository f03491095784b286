package dev.jonas.roads.example;

import java.util.List;

import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.RoadsApi;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/** Another mod using the roads' API, as the README shows: plains villages get a gate, and a command asks the way. */
public final class ExampleMod implements ModInitializer {
	public static final class_2960 PLAINS = class_2960.method_60655("minecraft", "village_plains");

	@Override
	public void onInitialize() {
		// The roads come to every plains village through a gate in the middle of its north side,
		// at the height of the ground there.
		RoadsApi.registerPlace(PLAINS, ctx -> {
			int radius = 32, x = ctx.x(), z = ctx.z() - radius;
			Place.Gate gate = new Place.Gate(x, ctx.surface().applyAsInt(x, z), z, class_2350.field_11043);
			return Place.of(radius).gate(gate).named("example.plains_gate");
		});
		// "/plainsvillage": the nearest plains village and the way the roads take there.
		CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) ->
			dispatcher.register(class_2170.method_9247("plainsvillage").executes(c -> {
				class_3218 level = c.getSource().method_9225();
				class_2338 here = class_2338.method_49638(c.getSource().method_9222());
				class_2338 village = RoadsApi.nearestPlace(level, here, PLAINS, 4);
				if (village == null) return 0;
				List<class_2338> way = RoadsApi.route(level, here, village);
				c.getSource().method_9226(() -> class_2561.method_43470("Plains village at " + village.method_10263() + " "
					+ village.method_10264() + " " + village.method_10260() + ", " + way.size() + " road points to it"), false);
				return way.size();
			})));
	}
}
