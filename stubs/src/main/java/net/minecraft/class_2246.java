// Stand-in for Minecraft's Blocks (intermediary class_2246), written from the mod's callers; every block the mod
// names (worked out from its use) plus the ids the host's generators look up, each under its real id, with its tags.
package net.minecraft;

import static net.minecraft.class_2248.*;

/**
 * Only the blocks listed here are registered, while Minecraft's Blocks registers every vanilla
 * block, so any other vanilla id is absent from the block registry.
 */
public final class class_2246 {
	private class_2246() {}

	// air and fluids
	public static final class_2248 field_10124 = reg("air", new class_2248(AIR | REPLACEABLE, 0f, 0x000000));
	public static final class_2248 field_10382 = reg("water", new class_2248(REPLACEABLE, 100f, 0x4040FF).fluid(class_3610.WATER));
	public static final class_2248 field_10164 = reg("lava", new class_2248(REPLACEABLE, 100f, 0xFF0000).fluid(class_3610.LAVA));
	public static final class_2248 field_10036 = reg("fire", new class_2248(REPLACEABLE, 0f, 0xFF0000));
	public static final class_2248 field_22089 = reg("soul_fire", new class_2248(REPLACEABLE, 0f, 0x6699D8));

	// ground
	public static final class_2248 field_9987 = reg("bedrock", cube(-1f, 0x707070));
	public static final class_2248 field_10340 = reg("stone", cube(1.5f, 0x707070));
	public static final class_2248 field_28888 = reg("deepslate", new class_2465(3f, 0x646464));
	public static final class_2248 field_10508 = reg("diorite", cube(1.5f, 0xFFFCF5));
	public static final class_2248 field_10115 = reg("andesite", cube(1.5f, 0x707070));
	public static final class_2248 field_27165 = reg("tuff", cube(1.5f, 0x392923));
	public static final class_2248 field_27114 = reg("calcite", cube(0.75f, 0xD1B1A1));
	public static final class_2248 field_10566 = reg("dirt", cube(0.5f, 0x976D4D));
	public static final class_2248 field_10219 = reg("grass_block", cube(0.6f, 0x7FB238));
	public static final class_2248 field_10520 = reg("podzol", cube(0.5f, 0x815631));
	public static final class_2248 field_10253 = reg("coarse_dirt", cube(0.5f, 0x976D4D));
	public static final class_2248 field_28685 = reg("rooted_dirt", cube(0.5f, 0x976D4D));
	public static final class_2248 field_10402 = reg("mycelium", cube(0.6f, 0x7F3FB2));
	public static final class_2248 field_28681 = reg("moss_block", cube(0.1f, 0x667F33));
	public static final class_2248 field_37576 = reg("mud", new class_2248(THIN, 0.5f, 0x575C5C));
	public static final class_2248 field_10194 = reg("dirt_path", new class_2248(THIN, 0.65f, 0x976D4D));
	public static final class_2248 field_10460 = reg("clay", cube(0.6f, 0xA4A8B8));
	public static final class_2248 field_10102 = reg("sand", new class_2346(CUBE, 0.5f, 0xF7E9A3));
	public static final class_2248 field_10534 = reg("red_sand", new class_2346(CUBE, 0.5f, 0xD87F33));
	public static final class_2248 field_10255 = reg("gravel", new class_2346(CUBE, 0.6f, 0x707070));
	public static final class_2248 field_9979 = reg("sandstone", cube(0.8f, 0xF7E9A3));
	public static final class_2248 field_10344 = reg("red_sandstone", cube(0.8f, 0xD87F33));
	public static final class_2248 field_10415 = reg("terracotta", cube(1.25f, 0xD87F33));
	public static final class_2248 field_10184 = reg("orange_terracotta", cube(1.25f, 0x9F5224));
	public static final class_2248 field_10143 = reg("yellow_terracotta", cube(1.25f, 0xBA8524));
	public static final class_2248 field_10123 = reg("brown_terracotta", cube(1.25f, 0x4C3223));
	public static final class_2248 field_10328 = reg("red_terracotta", cube(1.25f, 0x8E3C2E));
	public static final class_2248 field_10590 = reg("light_gray_terracotta", cube(1.25f, 0x876B62));
	public static final class_2248 field_10491 = reg("snow_block", cube(0.2f, 0xFFFFFF));
	public static final class_2248 field_10477 = reg("snow", new class_2248(REPLACEABLE, 0.1f, 0xFFFFFF));
	public static final class_2248 field_27879 = reg("powder_snow", cube(0.25f, 0xFFFFFF));
	public static final class_2248 ICE = reg("ice", cube(0.5f, 0xA0A0FF));
	public static final class_2248 field_10225 = reg("packed_ice", cube(0.5f, 0xA0A0FF));
	public static final class_2248 COAL_ORE = reg("coal_ore", cube(3f, 0x707070));
	public static final class_2248 IRON_ORE = reg("iron_ore", cube(3f, 0x707070));
	public static final class_2248 COPPER_ORE = reg("copper_ore", cube(3f, 0x707070));
	public static final class_2248 OBSIDIAN = reg("obsidian", cube(50f, 0x191919));

	// trees: logs, stripped logs, leaves, planks
	public static final class_2248 field_10431 = reg("oak_log", new class_2465(2f, 0x8F7748));
	public static final class_2248 field_10037 = reg("spruce_log", new class_2465(2f, 0x815631));
	public static final class_2248 field_10511 = reg("birch_log", new class_2465(2f, 0xF7E9A3));
	public static final class_2248 field_10306 = reg("jungle_log", new class_2465(2f, 0x976D4D));
	public static final class_2248 field_10533 = reg("acacia_log", new class_2465(2f, 0xD87F33));
	public static final class_2248 field_10010 = reg("dark_oak_log", new class_2465(2f, 0x664C33));
	public static final class_2248 field_37545 = reg("mangrove_log", new class_2465(2f, 0x993333));
	public static final class_2248 CRIMSON_STEM = reg("crimson_stem", new class_2465(2f, 0x5C191D));
	public static final class_2248 WARPED_STEM = reg("warped_stem", new class_2465(2f, 0x3A8E8C));
	public static final class_2248 field_10519 = reg("stripped_oak_log", new class_2465(2f, 0x8F7748));
	public static final class_2248 field_10436 = reg("stripped_spruce_log", new class_2465(2f, 0x815631));
	public static final class_2248 field_10366 = reg("stripped_birch_log", new class_2465(2f, 0xF7E9A3));
	public static final class_2248 field_10254 = reg("stripped_jungle_log", new class_2465(2f, 0x976D4D));
	public static final class_2248 field_10622 = reg("stripped_acacia_log", new class_2465(2f, 0xD87F33));
	public static final class_2248 field_10244 = reg("stripped_dark_oak_log", new class_2465(2f, 0x664C33));
	public static final class_2248 field_37548 = reg("stripped_mangrove_log", new class_2465(2f, 0x993333));
	public static final class_2248 OAK_LEAVES = reg("oak_leaves", new class_2397(0x007C00));
	public static final class_2248 SPRUCE_LEAVES = reg("spruce_leaves", new class_2397(0x007C00));
	public static final class_2248 BIRCH_LEAVES = reg("birch_leaves", new class_2397(0x007C00));
	public static final class_2248 JUNGLE_LEAVES = reg("jungle_leaves", new class_2397(0x007C00));
	public static final class_2248 ACACIA_LEAVES = reg("acacia_leaves", new class_2397(0x007C00));
	public static final class_2248 DARK_OAK_LEAVES = reg("dark_oak_leaves", new class_2397(0x007C00));
	public static final class_2248 MANGROVE_LEAVES = reg("mangrove_leaves", new class_2397(0x007C00));
	public static final class_2248 field_10161 = reg("oak_planks", cube(2f, 0x8F7748));
	public static final class_2248 field_9975 = reg("spruce_planks", cube(2f, 0x815631));
	public static final class_2248 field_10148 = reg("birch_planks", cube(2f, 0xF7E9A3));
	public static final class_2248 field_10334 = reg("jungle_planks", cube(2f, 0x976D4D));
	public static final class_2248 field_10218 = reg("acacia_planks", cube(2f, 0xD87F33));
	public static final class_2248 field_10075 = reg("dark_oak_planks", cube(2f, 0x664C33));
	public static final class_2248 field_37577 = reg("mangrove_planks", cube(2f, 0x993333));

	// wooden slabs, stairs, fences
	public static final class_2248 field_10119 = reg("oak_slab", slab(2f, 0x8F7748));
	public static final class_2248 field_10071 = reg("spruce_slab", slab(2f, 0x815631));
	public static final class_2248 field_10257 = reg("birch_slab", slab(2f, 0xF7E9A3));
	public static final class_2248 field_10617 = reg("jungle_slab", slab(2f, 0x976D4D));
	public static final class_2248 field_10031 = reg("acacia_slab", slab(2f, 0xD87F33));
	public static final class_2248 field_10500 = reg("dark_oak_slab", slab(2f, 0x664C33));
	public static final class_2248 field_37564 = reg("mangrove_slab", slab(2f, 0x993333));
	public static final class_2248 field_10563 = reg("oak_stairs", new class_2510(2f, 0x8F7748));
	public static final class_2248 field_10569 = reg("spruce_stairs", new class_2510(2f, 0x815631));
	public static final class_2248 field_10122 = reg("jungle_stairs", new class_2510(2f, 0x976D4D));
	public static final class_2248 field_10256 = reg("acacia_stairs", new class_2510(2f, 0xD87F33));
	public static final class_2248 field_37561 = reg("mangrove_stairs", new class_2510(2f, 0x993333));
	public static final class_2248 field_10620 = reg("oak_fence", joined(2f, 0x8F7748));
	public static final class_2248 field_10020 = reg("spruce_fence", joined(2f, 0x815631));
	public static final class_2248 field_10299 = reg("birch_fence", joined(2f, 0xF7E9A3));
	public static final class_2248 field_10319 = reg("jungle_fence", joined(2f, 0x976D4D));
	public static final class_2248 field_10144 = reg("acacia_fence", joined(2f, 0xD87F33));
	public static final class_2248 field_10132 = reg("dark_oak_fence", joined(2f, 0x664C33));
	public static final class_2248 field_37565 = reg("mangrove_fence", joined(2f, 0x993333));
	public static final class_2248 field_10323 = reg("spruce_trapdoor", new class_2533(3f, 0x815631));
	public static final class_2248 field_10265 = reg("spruce_wall_sign", new class_2551(0x815631));

	// plants
	public static final class_2248 SHORT_GRASS = reg("short_grass", plant(0x007C00));
	public static final class_2248 FERN = reg("fern", plant(0x007C00));
	public static final class_2248 DEAD_BUSH = reg("dead_bush", plant(0x8F7748));
	public static final class_2248 SEAGRASS = reg("seagrass", plant(0x4040FF).fluid(class_3610.WATER));
	public static final class_2248 DANDELION = reg("dandelion", new class_2248(PLANT, 0f, 0x007C00));
	public static final class_2248 POPPY = reg("poppy", new class_2248(PLANT, 0f, 0x007C00));
	public static final class_2248 SUGAR_CANE = reg("sugar_cane", new class_2248(PLANT, 0f, 0x007C00));
	public static final class_2248 CACTUS = reg("cactus", new class_2248(THIN, 0.4f, 0x007C00));
	public static final class_2248 field_10588 = reg("lily_pad", new class_2248(0, 0f, 0x007C00));

	// stone, bricks and their slabs, stairs and walls
	public static final class_2248 field_10445 = reg("cobblestone", cube(2f, 0x707070));
	public static final class_2248 field_10351 = reg("cobblestone_slab", slab(2f, 0x707070));
	public static final class_2248 field_9989 = reg("mossy_cobblestone", cube(2f, 0x707070));
	public static final class_2248 field_10405 = reg("mossy_cobblestone_slab", slab(2f, 0x707070));
	public static final class_2248 field_10454 = reg("stone_slab", slab(2f, 0x707070));
	public static final class_2248 field_10360 = reg("smooth_stone", cube(2f, 0x707070));
	public static final class_2248 field_10136 = reg("smooth_stone_slab", slab(2f, 0x707070));
	public static final class_2248 field_10016 = reg("andesite_slab", slab(1.5f, 0x707070));
	public static final class_2248 field_10093 = reg("polished_andesite", cube(1.5f, 0x707070));
	public static final class_2248 field_10322 = reg("polished_andesite_slab", slab(1.5f, 0x707070));
	public static final class_2248 field_10507 = reg("diorite_slab", slab(1.5f, 0xFFFCF5));
	public static final class_2248 field_10517 = reg("diorite_wall", joined(1.5f, 0xFFFCF5));
	public static final class_2248 field_47027 = reg("tuff_slab", slab(1.5f, 0x392923));
	public static final class_2248 field_10056 = reg("stone_bricks", cube(1.5f, 0x707070));
	public static final class_2248 field_10416 = reg("cracked_stone_bricks", cube(1.5f, 0x707070));
	public static final class_2248 field_10065 = reg("mossy_stone_bricks", cube(1.5f, 0x707070));
	public static final class_2248 field_10552 = reg("chiseled_stone_bricks", cube(1.5f, 0x707070));
	public static final class_2248 field_10131 = reg("stone_brick_slab", slab(2f, 0x707070));
	public static final class_2248 field_10024 = reg("mossy_stone_brick_slab", slab(2f, 0x707070));
	public static final class_2248 field_10392 = reg("stone_brick_stairs", new class_2510(1.5f, 0x707070));
	public static final class_2248 field_10252 = reg("stone_brick_wall", joined(1.5f, 0x707070));
	public static final class_2248 field_10059 = reg("mossy_stone_brick_wall", joined(1.5f, 0x707070));
	public static final class_2248 field_10007 = reg("sandstone_slab", slab(2f, 0xF7E9A3));
	public static final class_2248 field_10361 = reg("cut_sandstone", cube(0.8f, 0xF7E9A3));
	public static final class_2248 field_18890 = reg("cut_sandstone_slab", slab(2f, 0xF7E9A3));
	public static final class_2248 field_10292 = reg("chiseled_sandstone", cube(0.8f, 0xF7E9A3));
	public static final class_2248 field_10467 = reg("smooth_sandstone", cube(2f, 0xF7E9A3));
	public static final class_2248 field_10262 = reg("smooth_sandstone_slab", slab(2f, 0xF7E9A3));
	public static final class_2248 field_10142 = reg("sandstone_stairs", new class_2510(0.8f, 0xF7E9A3));
	public static final class_2248 field_10630 = reg("sandstone_wall", joined(0.8f, 0xF7E9A3));
	public static final class_2248 field_10624 = reg("red_sandstone_slab", slab(2f, 0xD87F33));
	public static final class_2248 field_10518 = reg("cut_red_sandstone", cube(0.8f, 0xD87F33));
	public static final class_2248 field_18891 = reg("cut_red_sandstone_slab", slab(2f, 0xD87F33));
	public static final class_2248 field_10117 = reg("chiseled_red_sandstone", cube(0.8f, 0xD87F33));
	public static final class_2248 field_10483 = reg("smooth_red_sandstone", cube(2f, 0xD87F33));
	public static final class_2248 field_10283 = reg("smooth_red_sandstone_slab", slab(2f, 0xD87F33));
	public static final class_2248 field_10420 = reg("red_sandstone_stairs", new class_2510(0.8f, 0xD87F33));
	public static final class_2248 field_10413 = reg("red_sandstone_wall", joined(0.8f, 0xD87F33));
	public static final class_2248 field_37556 = reg("packed_mud", cube(1f, 0x876B62));
	public static final class_2248 field_37557 = reg("mud_bricks", cube(1.5f, 0x876B62));
	public static final class_2248 field_37562 = reg("mud_brick_slab", slab(1.5f, 0x876B62));
	public static final class_2248 field_37567 = reg("mud_brick_wall", joined(1.5f, 0x876B62));
	public static final class_2248 field_28892 = reg("polished_deepslate", cube(3.5f, 0x646464));
	public static final class_2248 field_28894 = reg("polished_deepslate_slab", slab(3.5f, 0x646464));
	public static final class_2248 field_28890 = reg("cobbled_deepslate_slab", slab(3.5f, 0x646464));
	public static final class_2248 field_28896 = reg("deepslate_tiles", cube(3.5f, 0x646464));
	public static final class_2248 field_28898 = reg("deepslate_tile_slab", slab(3.5f, 0x646464));
	public static final class_2248 field_28900 = reg("deepslate_bricks", cube(3.5f, 0x646464));
	public static final class_2248 field_29222 = reg("cracked_deepslate_bricks", cube(3.5f, 0x646464));
	public static final class_2248 field_28902 = reg("deepslate_brick_slab", slab(3.5f, 0x646464));
	public static final class_2248 field_28903 = reg("deepslate_brick_wall", joined(3.5f, 0x646464));
	public static final class_2248 field_9978 = reg("smooth_quartz", cube(2f, 0xFFFCF5));
	public static final class_2248 field_10601 = reg("smooth_quartz_slab", slab(2f, 0xFFFCF5));
	public static final class_2248 field_23868 = reg("quartz_bricks", cube(0.8f, 0xFFFCF5));
	public static final class_2248 field_10237 = reg("quartz_slab", slab(2f, 0xFFFCF5));
	public static final class_2248 field_10437 = reg("quartz_pillar", new class_2465(0.8f, 0xFFFCF5));
	public static final class_2248 field_10044 = reg("chiseled_quartz_block", cube(0.8f, 0xFFFCF5));
	public static final class_2248 BRICKS = reg("bricks", cube(2f, 0x993333));
	public static final class_2248 BRICK_SLAB = reg("brick_slab", slab(2f, 0x993333));
	public static final class_2248 WHITE_WOOL = reg("white_wool", cube(0.8f, 0xFFFFFF));
	public static final class_2248 CORNFLOWER = reg("cornflower", new class_2248(PLANT, 0f, 0x007C00));
	public static final class_2248 WHITE_TERRACOTTA = reg("white_terracotta", cube(1.25f, 0xD1B1A1));
	public static final class_2248 field_10359 = reg("hay_block", new class_2465(0.5f, 0xE5E533));

	// the End
	public static final class_2248 field_10471 = reg("end_stone", cube(3f, 0xF7E9A3));
	public static final class_2248 field_10462 = reg("end_stone_bricks", cube(3f, 0xF7E9A3));
	public static final class_2248 field_10064 = reg("end_stone_brick_slab", slab(3f, 0xF7E9A3));
	public static final class_2248 field_10001 = reg("end_stone_brick_wall", joined(3f, 0xF7E9A3));
	public static final class_2248 field_10286 = reg("purpur_block", cube(1.5f, 0xB27FD8));
	public static final class_2248 field_10505 = reg("purpur_pillar", new class_2465(1.5f, 0xB27FD8));
	public static final class_2248 field_10175 = reg("purpur_slab", slab(2f, 0xB27FD8));
	public static final class_2248 field_10021 = reg("chorus_plant", new class_2248(THIN, 0.4f, 0x7F3FB2));
	public static final class_2248 field_10528 = reg("chorus_flower", new class_2248(THIN, 0.4f, 0x7F3FB2));

	// the Nether
	public static final class_2248 field_10515 = reg("netherrack", cube(0.4f, 0x700200));
	public static final class_2248 field_10114 = reg("soul_sand", new class_2248(THIN, 0.5f, 0x664C33));
	public static final class_2248 field_22090 = reg("soul_soil", cube(0.5f, 0x664C33));
	public static final class_2248 field_22091 = reg("basalt", new class_2465(1.25f, 0x191919));
	public static final class_2248 field_23151 = reg("polished_basalt", new class_2465(1.25f, 0x191919));
	public static final class_2248 field_29032 = reg("smooth_basalt", cube(1.25f, 0x191919));
	public static final class_2248 field_23869 = reg("blackstone", cube(1.5f, 0x191919));
	public static final class_2248 field_23873 = reg("polished_blackstone", cube(2f, 0x191919));
	public static final class_2248 field_23874 = reg("polished_blackstone_bricks", cube(1.5f, 0x191919));
	public static final class_2248 field_23875 = reg("cracked_polished_blackstone_bricks", cube(1.5f, 0x191919));
	public static final class_2248 field_23876 = reg("chiseled_polished_blackstone", cube(1.5f, 0x191919));
	public static final class_2248 field_23877 = reg("polished_blackstone_brick_slab", slab(2f, 0x191919));
	public static final class_2248 field_23879 = reg("polished_blackstone_brick_wall", joined(1.5f, 0x191919));
	public static final class_2248 field_23880 = reg("gilded_blackstone", cube(1.5f, 0x191919));
	public static final class_2248 field_10092 = reg("magma_block", cube(0.5f, 0x700200));
	public static final class_2248 field_10171 = reg("glowstone", cube(0.3f, 0xF7E9A3));
	public static final class_2248 field_10213 = reg("nether_quartz_ore", cube(3f, 0x700200));
	public static final class_2248 field_23077 = reg("nether_gold_ore", cube(3f, 0x700200));
	public static final class_2248 field_22109 = reg("ancient_debris", cube(30f, 0x191919));
	public static final class_2248 field_10166 = reg("bone_block", new class_2465(2f, 0xF7E9A3));
	public static final class_2248 field_10541 = reg("nether_wart_block", cube(1f, 0x993333));
	public static final class_2248 field_22115 = reg("warped_wart_block", cube(1f, 0x14B485));
	public static final class_2248 field_22122 = reg("shroomlight", cube(1f, 0x993333));
	public static final class_2248 field_22120 = reg("crimson_nylium", cube(0.4f, 0xBD3031));
	public static final class_2248 field_22113 = reg("warped_nylium", cube(0.4f, 0x167E86));
	public static final class_2248 field_22123 = reg("weeping_vines", new class_2248(0, 0f, 0x700200));
	public static final class_2248 field_22124 = reg("weeping_vines_plant", new class_2248(0, 0f, 0x700200));
	public static final class_2248 field_10266 = reg("nether_bricks", cube(2f, 0x700200));
	public static final class_2248 NETHER_BRICK_FENCE = reg("nether_brick_fence", joined(2f, 0x700200));

	// lights and furnishings
	public static final class_2248 field_16541 = reg("lantern", new class_3749(0xA7A7A7));
	public static final class_2248 field_22110 = reg("soul_lantern", new class_3749(0xA7A7A7));
	public static final class_2248 field_23985 = reg("iron_chain", new class_2248(THIN, 5f, 0xA7A7A7));
	public static final class_2248 field_17350 = reg("campfire", new class_3922(0x815631));
	public static final class_2248 field_27097 = reg("water_cauldron", new class_5556(0x707070));
	public static final class_2248 field_16328 = reg("barrel", new class_3708(0x8F7748));

	// block tags, bound once every block exists (the game's membership, for the blocks registered here)
	static {
		// Tag members are bound in code when this class loads, while Minecraft reads block tag
		// membership from data pack JSON files with the server's resources, so a data pack can
		// change it there but not here.
		tag(class_3481.field_15475, field_10431, field_10037, field_10511, field_10306, field_10533, field_10010, field_37545,
			CRIMSON_STEM, WARPED_STEM, field_10519, field_10436, field_10366, field_10254, field_10622, field_10244, field_37548);
		tag(class_3481.field_15503, OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES, MANGROVE_LEAVES);
		tag(class_3481.field_29822, field_10566, field_10219, field_10520, field_10253, field_10402, field_28685, field_28681, field_37576);
		tag(class_3481.field_15466, field_10102, field_10534);
		tag(class_3481.field_25806, field_10340, field_28888, field_10508, field_10115, field_27165);
		tag(class_3481.field_15467, ICE, field_10225);
		tag(class_3481.field_20339, DANDELION, POPPY, CORNFLOWER, field_10528);
		// field_15462 (saplings): no sapling is registered here
		tag(class_3481.field_44470, OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES, MANGROVE_LEAVES,
			SHORT_GRASS, FERN, DEAD_BUSH, field_10382, SEAGRASS);
	}

	private static <B extends class_2248> B reg(String id, B block) {
		class_7923.field_41175.add(class_2960.of("minecraft:" + id), block);
		return block;
	}

	private static class_2248 cube(float hardness, int color) { return new class_2248(CUBE, hardness, color); }

	private static class_2248 slab(float hardness, int color) { return new class_2248(THIN, hardness, color); }

	/** Fences, walls: thin and joining their neighbours. */
	private static class_2248 joined(float hardness, int color) { return new class_2248(THIN | CONNECTS, hardness, color); }

	private static class_2248 plant(int color) { return new class_2248(GREENERY, 0f, color); }

	private static void tag(class_6862<class_2248> tag, class_2248... blocks) {
		for (class_2248 b : blocks) b.entry().bind(tag);
	}
}
