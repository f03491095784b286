package dev.jonas.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** The loader starts the mod, its parts join the host, and the config file is written and obeyed. */
class StartTest {
	static final TestServer S = new TestServer("[network]", "cellSize = 20", "highwayChance = 400");

	private boolean inBiome(String biome, String feature) {
		var b = S.server.registries().method_30530(class_7924.field_41236).entry(class_2960.of(biome)).comp_349();
		return b.features().get(class_2893.class_2895.field_13179.ordinal()).stream()
			.anyMatch(p -> p.method_40230().orElseThrow().method_29177().equals(VaskarRoads.id(feature)));
	}

	@Test
	void startRegistersFeaturesBiomeAdditionsEventsAndCommands() {
		assertInstanceOf(RoadFeature.class, class_7923.field_41144.method_17966(VaskarRoads.id("roads")).orElseThrow());
		assertInstanceOf(NetherRoadFeature.class, class_7923.field_41144.method_17966(VaskarRoads.id("nether_roads")).orElseThrow());
		assertTrue(inBiome("minecraft:plains", "roads") && inBiome("minecraft:nether_wastes", "roads"));
		assertTrue(inBiome("minecraft:nether_wastes", "nether_roads") && !inBiome("minecraft:plains", "nether_roads"));
		assertNotNull(S.server.dispatcher().getRoot().getChild("roads"));
		assertNotNull(S.server.dispatcher().getRoot().getChild("roadmarks"));
		// the world-load event told Roads which level each generator serves
		assertEquals(S.overworld(), Roads.level(S.overworld().method_14178().method_12129()));
		// and the unload event makes it forget
		ServerWorldEvents.UNLOAD.invoker().onWorldUnload(S.server, S.overworld());
		assertNull(Roads.level(S.overworld().method_14178().method_12129()));
		ServerWorldEvents.LOAD.invoker().onWorldLoad(S.server, S.overworld());
	}

	@Test
	void configIsWrittenWithCommentsReadBackAndObeyed() throws Exception {
		String toml = Files.readString(S.dir.resolve("config/vaskar_roads-common.toml"));
		assertTrue(toml.contains("#Range: 8 ~ 96") && toml.contains("#Lay roads at all.") && toml.contains("[paving]"), toml);
		// the edited value is read, the one out of range falls back to its default
		assertEquals(20, RoadsConfig.CELL_SIZE.get());
		assertEquals(17, RoadsConfig.HIGHWAYS.get());
		assertEquals(20, Roads.net(S.overworld()).spacing);

		// a bad radius warns and is skipped, the good one is kept
		S.reload("[places]", "radii = [\"minecraft:village_plains=40\", \"minecraft:village_desert=wide\", \"nothing\"]");
		assertEquals(Map.of(class_2960.of("minecraft:village_plains"), 40), Roads.Settings.read().radii());

		S.reload("[general]", "enabled = false");
		var r = S.run(S.overworld(), 0, 80, 0, "roads places");
		assertEquals("No roads in minecraft:overworld", r.text());
		assertEquals(0, r.value());
	}
}
