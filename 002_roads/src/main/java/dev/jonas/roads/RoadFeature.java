/*
 * Lays roads into each generated chunk from the road net that Roads.net returns for the server
 * level. method_13151 times and counts every call around draw. draw finds, for each column of the
 * chunk, the step of a nearby edge whose half-width edge is closest, then bridges, tunnels, paves
 * or shoulders that column by the step's mode and by how far the column lies inside or beyond that
 * half-width. After the columns, tidy cleans the cut terrain in a box around the chunk. furnish,
 * rests, signpost and well then add fixtures, and the walls and fences they collect in a shared
 * joins list get their connections recomputed last. Block choices come from static tables keyed by
 * Roads.Style, which are built once at class initialisation, with configured paving lists parsed
 * and cached on first use.
 */
package dev.jonas.roads;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_11352;
import net.minecraft.class_11362;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1498;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2465;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2509;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2551;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2760;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3708;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_52;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5556;
import net.minecraft.class_5821;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8242;
import net.minecraft.class_8942;

import org.jetbrains.annotations.Nullable;

/**
 * Lays roads during chunk generation from the persisted {@link Roads net}: paving, shoulders,
 * bridges and tunnels, then tidies the cut terrain and adds lamps, milestones, rest stops,
 * signposts and wells.
 */
public class RoadFeature extends class_3031<class_3111> {

    /**
     * The feature config passed to the superclass is never read: draw takes every setting from
     * RoadsConfig and the road net instead.
     */
    public RoadFeature() { super(class_3111.field_24893); }

    /** A material and how often it appears. */
    private record Mat(class_2248 full, class_2248 slab, int weight) {}

    /** A themed paving set: the road surface and its kerb (null when there is no kerb). */
    private record Palette(Mat[] road, Mat[] kerb) {}

    /**
     * Shorthand used by every table below. A weight only counts relative to the other entries of
     * the same array, because pick draws modulo the sum of the array it is given.
     */
    private static Mat m(class_2248 full, class_2248 slab, int weight) {
        return new Mat(full, slab, weight);
    }

    /**
     * Road paving for styles without a kit, filled in the static block below. palette() looks in
     * KITS first, falls back to this map, and uses ROYAL instead of either when the step is royal.
     */
    private static final Map<Roads.Style, Palette> PALETTES = new EnumMap<>(Roads.Style.class);

    /** The grand paving: a fixed set of fine stone, whatever the biome. */
    private static final Palette ROYAL = new Palette(
            new Mat[] {
                    m(class_2246.field_10056, class_2246.field_10131, 40), m(class_2246.field_10093, class_2246.field_10322, 25),
                    m(class_2246.field_10115, class_2246.field_10016, 13), m(class_2246.field_10416, class_2246.field_10131, 12),
                    m(class_2246.field_10065, class_2246.field_10024, 10) },
            new Mat[] { m(class_2246.field_10360, class_2246.field_10136, 1) });

    /** Styles of modded worlds that bring their own blocks: road and trail paving, the stone and
     *  optional wooden bridge, the rough fill and the natural ground. */
    private record Kit(Palette road, Palette trail, Span span, @Nullable Span wood, class_2248 rough, class_2248 ground) {}

    /**
     * A style listed here takes its road paving from its kit in palette(), and span, lining, wall,
     * fence, milestone, trodden, pave, fill, verge and natural also check this map before their
     * own style chains. wood(Style) does not, so rest stops and wells in a kit style use its
     * default wood.
     */
    private static final Map<Roads.Style, Kit> KITS;
    static {
        // Weights need not add up to 100, because pick takes the roll modulo their total;
        // TEMPERATE's road weights happen to total 30+24+14+12+10+6+4 = 100, and its kerb 60+20+20
        // = 100.
        PALETTES.put(Roads.Style.TEMPERATE, new Palette(new Mat[] {
                m(class_2246.field_10445, class_2246.field_10351, 30), m(class_2246.field_10194, class_2246.field_10351, 24),
                m(class_2246.field_10115, class_2246.field_10016, 14), m(class_2246.field_10255, class_2246.field_10351, 12),
                m(class_2246.field_9989, class_2246.field_10405, 10), m(class_2246.field_10253, class_2246.field_10351, 6),
                m(class_2246.field_10340, class_2246.field_10454, 4) },
                new Mat[] { m(class_2246.field_10056, class_2246.field_10131, 60),
                            m(class_2246.field_10416, class_2246.field_10131, 20),
                            m(class_2246.field_10065, class_2246.field_10024, 20) } ));
        // A null kerb array means pave never lays a kerb for this style, whatever the road's
        // half-width.
        PALETTES.put(Roads.Style.FOREST, new Palette(new Mat[] {
                m(class_2246.field_10194, class_2246.field_10405, 40), m(class_2246.field_10253, class_2246.field_10351, 22),
                m(class_2246.field_9989, class_2246.field_10405, 14), m(class_2246.field_10255, class_2246.field_10351, 10),
                m(class_2246.field_10445, class_2246.field_10351, 8), m(class_2246.field_28685, class_2246.field_10405, 6) },
                null ));
        PALETTES.put(Roads.Style.DESERT, new Palette(new Mat[] {
                m(class_2246.field_9979, class_2246.field_10007, 35), m(class_2246.field_10467, class_2246.field_10262, 35),
                m(class_2246.field_10361, class_2246.field_18890, 20), m(class_2246.field_10102, class_2246.field_10007, 10) },
                new Mat[] { m(class_2246.field_10361, class_2246.field_18890, 80), m(class_2246.field_10292, class_2246.field_10007, 20) } ));
        PALETTES.put(Roads.Style.BADLANDS, new Palette(new Mat[] {
                m(class_2246.field_10344, class_2246.field_10624, 35), m(class_2246.field_10483, class_2246.field_10283, 35),
                m(class_2246.field_10518, class_2246.field_18891, 20), m(class_2246.field_10253, class_2246.field_10624, 10) },
                new Mat[] { m(class_2246.field_10518, class_2246.field_18891, 80), m(class_2246.field_10117, class_2246.field_10624, 20) } ));
        PALETTES.put(Roads.Style.SNOW, new Palette(new Mat[] {
                m(class_2246.field_10445, class_2246.field_10351, 30), m(class_2246.field_10056, class_2246.field_10131, 25),
                m(class_2246.field_10115, class_2246.field_10016, 15), m(class_2246.field_10255, class_2246.field_10351, 15),
                m(class_2246.field_10508, class_2246.field_10507, 15) },
                new Mat[] { m(class_2246.field_10056, class_2246.field_10131, 60),
                            m(class_2246.field_10416, class_2246.field_10131, 20),
                            m(class_2246.field_10065, class_2246.field_10024, 20) } ));
        PALETTES.put(Roads.Style.STONE, new Palette(new Mat[] {
                m(class_2246.field_10340, class_2246.field_10454, 25), m(class_2246.field_10115, class_2246.field_10016, 20),
                m(class_2246.field_10445, class_2246.field_10351, 20), m(class_2246.field_10056, class_2246.field_10131, 20),
                m(class_2246.field_27165, class_2246.field_47027, 15) },
                new Mat[] { m(class_2246.field_10056, class_2246.field_10131, 60),
                            m(class_2246.field_10416, class_2246.field_10131, 20),
                            m(class_2246.field_10065, class_2246.field_10024, 20) } ));
        PALETTES.put(Roads.Style.SWAMP, new Palette(new Mat[] {
                m(class_2246.field_37556, class_2246.field_37562, 40), m(class_2246.field_37557, class_2246.field_37562, 30),
                m(class_2246.field_10253, class_2246.field_37562, 15), m(class_2246.field_10194, class_2246.field_37562, 15) },
                new Mat[] { m(class_2246.field_37557, class_2246.field_37562, 1) } ));
        PALETTES.put(Roads.Style.JUNGLE, new Palette(new Mat[] {
                m(class_2246.field_9989, class_2246.field_10405, 30), m(class_2246.field_10065, class_2246.field_10024, 25),
                m(class_2246.field_10194, class_2246.field_10405, 25), m(class_2246.field_10445, class_2246.field_10351, 10),
                m(class_2246.field_10253, class_2246.field_10405, 10) },
                new Mat[] { m(class_2246.field_10065, class_2246.field_10024, 1) } ));
        PALETTES.put(Roads.Style.SAVANNA, new Palette(new Mat[] {
                m(class_2246.field_10253, class_2246.field_37562, 35), m(class_2246.field_10194, class_2246.field_37562, 25),
                m(class_2246.field_37556, class_2246.field_37562, 25), m(class_2246.field_37557, class_2246.field_37562, 15) },
                new Mat[] { m(class_2246.field_37557, class_2246.field_37562, 1) } ));
        PALETTES.put(Roads.Style.END, new Palette(new Mat[] {
                m(class_2246.field_10462, class_2246.field_10064, 50), m(class_2246.field_10471, class_2246.field_10064, 25),
                m(class_2246.field_10286, class_2246.field_10175, 25) },
                new Mat[] { m(class_2246.field_10286, class_2246.field_10175, 70), m(class_2246.field_10505, class_2246.field_10175, 30) } ));
        // Every mod id here is resolved once, when the class is initialised, and falls back to the
        // vanilla block after it when that id isn't registered by then, so the palette always
        // holds usable blocks.
        PALETTES.put(Roads.Style.SKY, new Palette(new Mat[] {
                m(of("aether:holystone_bricks", class_2246.field_23868), of("aether:holystone_brick_slab", class_2246.field_10237), 45),
                m(of("aether:holystone", class_2246.field_9978), of("aether:holystone_slab", class_2246.field_10601), 25),
                m(of("aether:mossy_holystone", class_2246.field_27114), of("aether:mossy_holystone_slab", class_2246.field_10601), 20),
                m(of("aether:icestone", class_2246.field_10225), of("aether:icestone_slab", class_2246.field_10601), 10) },
                new Mat[] { m(of("aether:holystone_bricks", class_2246.field_23868), of("aether:holystone_brick_slab", class_2246.field_10237), 1) } ));
        // Kits are built after PALETTES is filled. The earthy() test also counts each kit's rough
        // and ground blocks as natural ground, so kit styles' fill and verges are treated as earth
        // by the soft and tidy checks.
        KITS = new EnumMap<>(Roads.Style.class);
        // The three vanilla blocks are the fallbacks for the planet's bricks, cobblestone and sand
        // when the mod ids are missing.
        KITS.put(Roads.Style.MOON, planet("moon", class_2246.field_10360, class_2246.field_10115, class_2246.field_10255));
        KITS.put(Roads.Style.MARS, planet("mars", class_2246.field_10344, class_2246.field_10415, class_2246.field_10534));
        KITS.put(Roads.Style.VENUS, planet("venus", class_2246.field_9979, class_2246.field_10467, class_2246.field_10102));
        // A null sand fallback makes planet() use the planet's stone for the ground, which itself
        // falls back to the cobblestone fallback when the mod is absent.
        KITS.put(Roads.Style.MERCURY, planet("mercury", class_2246.field_10266, class_2246.field_10515, null));
        KITS.put(Roads.Style.GLACIO, planet("glacio", class_2246.field_10056, class_2246.field_10445, null));
        // The Undergarden: depthrock for roads and bridges, grongle wood for wooden spans.
        final class_2248 bricks = of("undergarden:depthrock_bricks", class_2246.field_28900);
        // Each depthrock block is looked up once and shared by the road palette, the stone span
        // and the kit's rough block.
        final class_2248 brickSlab = of("undergarden:depthrock_brick_slab", class_2246.field_28902);
        final class_2248 depthrock = of("undergarden:depthrock", class_2246.field_28888);
        // Built by hand rather than through planet(), because these ids follow another pattern and
        // this kit is the one kit with a wooden span; span() uses that wood for steps not marked
        // stone.
        KITS.put(Roads.Style.UNDER, new Kit(
                new Palette(new Mat[] {
                        m(bricks, brickSlab, 40),
                        m(of("undergarden:polished_depthrock", class_2246.field_28892),
                            of("undergarden:polished_depthrock_slab", class_2246.field_28894), 30),
                        m(of("undergarden:depthrock_tiles", class_2246.field_28896),
                            of("undergarden:depthrock_tile_slab", class_2246.field_28898), 15),
                        m(of("undergarden:cracked_depthrock_bricks", class_2246.field_29222), brickSlab, 15) },
                        new Mat[] { m(of("undergarden:depthrock_tiles", class_2246.field_28896),
                            of("undergarden:depthrock_tile_slab", class_2246.field_28898), 1) }),
                // trail: coarse deepsoil and raw depthrock
                new Palette(new Mat[] {
                        m(of("undergarden:coarse_deepsoil", class_2246.field_10253),
                            of("undergarden:depthrock_slab", class_2246.field_28890), 55),
                        m(depthrock, of("undergarden:depthrock_slab", class_2246.field_28890), 45) },
                        null),
                new Span(bricks.method_9564(), brickSlab.method_9564(),
                    of("undergarden:depthrock_brick_wall", class_2246.field_28903).method_9564(),
                    bricks.method_9564(), bricks),
                wood(of("undergarden:grongle_planks", class_2246.field_10075), of("undergarden:grongle_slab", class_2246.field_10500),
                    of("undergarden:grongle_fence", class_2246.field_10132), of("undergarden:grongle_log", class_2246.field_10010),
                    of("undergarden:stripped_grongle_log", class_2246.field_10244)),
                depthrock, of("undergarden:deepturf_block", class_2246.field_28681)));
    }

    /** The kit for an ad_astra planet, falling back to the given vanilla blocks when the mod is absent. */
    private static Kit planet(String planetName, class_2248 likeBricks, class_2248 likeCobble, class_2248 likeGround) {
        // All ids share the prefix "<mod>:<planet>", and each lookup has its own vanilla fallback.
        // The pillar appears three times, as kerb, pier and beam, and falls back to the bricks
        // block each time.
        final String p = "ad_astra:" + planetName;
        final class_2248 bricks = of(p + "_stone_bricks", likeBricks);
        final class_2248 brickSlab = of(p + "_stone_brick_slab", class_2246.field_10131);
        final class_2248 cobble = of(p + "_cobblestone", likeCobble);
        final class_2248 cobbleSlab = of(p + "_cobblestone_slab", class_2246.field_10351);
        final class_2248 stone = of(p + "_stone", likeCobble);
        final class_2248 stoneSlab = of(p + "_stone_slab", class_2246.field_10454);
        // When likeGround is null, the ground uses the stone lookup result, which may already be
        // the cobblestone fallback.
        final class_2248 ground = of(p + "_sand", likeGround != null ? likeGround : stone);
        // Road weights are 45/30/25 across bricks, cobblestone and stone; the kerb mixes pillar
        // and bricks 30/70.
        Palette road = new Palette(new Mat[] {
                m(bricks, brickSlab, 45), m(cobble, cobbleSlab, 30), m(stone, stoneSlab, 25) },
                new Mat[] { m(of(p + "_pillar", bricks), brickSlab, 30), m(bricks, brickSlab, 70) });
        // The trail palette has no kerb, so trails in planet styles are never kerbed.
        Palette trail = new Palette(new Mat[] { m(cobble, cobbleSlab, 55), m(stone, stoneSlab, 45) }, null);
        Span span = new Span(bricks.method_9564(), brickSlab.method_9564(),
                of(p + "_stone_brick_wall", class_2246.field_10252).method_9564(),
                of(p + "_pillar", bricks).method_9564(), of(p + "_pillar", bricks));
        // With no wooden span, span() gives the stone span on every step of these styles, and
        // fence() falls back to the stone span's rail block.
        return new Kit(road, trail, span, null, stone, ground);
    }

    /**
     * A failed lookup (null) and the block that air() is made from both count as absent, so the
     * fallback is taken in either case.
     */
    private static class_2248 of(String id, class_2248 otherwise) {
        class_2248 b = block(id);
        return b != null && b != class_2246.field_10124 ? b : otherwise;
    }

    /** The paving for this place: the grand set or the style's own, replaced by the configured
     *  list for it when one is given. Entries that can't be parsed are dropped. */
    private static Palette palette(boolean royal, Roads.Style st) {
        // Royal steps always get ROYAL, whatever the style; otherwise a kit's road palette wins
        // over PALETTES.
        Palette base = royal ? ROYAL : KITS.containsKey(st) ? KITS.get(st).road() : PALETTES.get(st);
        // The per-style config lists are indexed by ordinal, so RoadsConfig.PAVING needs one entry
        // per style, in the enum's declaration order.
        List<? extends String> named = (royal ? RoadsConfig.GRAND_PAVING : RoadsConfig.PAVING[st.ordinal()]).get();
        // An empty list keeps the built-in palette and is not cached.
        if (named.isEmpty()) return base;
        // A palette is built once per distinct list and base palette and kept, so warnings for bad
        // entries appear only the first time. A list with no usable entry caches the base palette.
        return FROM_CONFIG.computeIfAbsent(List.of(named, base), k -> {
            List<Mat> mats = new ArrayList<>();
            for (String s : named) {
                // An entry without a usable slab gets the base palette's first road slab, so a
                // custom full block still has a half-step for .5 surfaces.
                Mat m = parse(s, base.road()[0].slab());
                if (m != null) mats.add(m);
            }
            // The configured list replaces only the road materials; the kerb stays the base
            // palette's, including a null one.
            return mats.isEmpty() ? base : new Palette(mats.toArray(Mat[]::new), base.kerb());
        });
    }

    /** 'full' or 'full/slab', optionally '*weight' - a bad line warns and drops, never crashes. */
    private static Mat parse(String entry, class_2248 slabOtherwise) {
        // Example: "minecraft:stone_bricks/minecraft:stone_brick_slab*25" gives weight 25 with
        // both blocks named; "minecraft:stone_bricks" alone gives weight 10 and a guessed slab.
        // lastIndexOf means only the text after the last '*' is read as the weight.
        String s = entry.trim();
        int weight = 10;
        int star = s.lastIndexOf('*');
        try {
            if (star >= 0) {
                // Math.max clamps "*0" or a negative weight to 1, so pick never sees a zero or
                // negative total from a parsed entry.
                weight = Math.max(1, Integer.parseInt(s.substring(star + 1).trim()));
                s = s.substring(0, star).trim();
            }
        } catch (NumberFormatException e) {
            // After a bad weight, s still carries its '*' suffix and the default weight of 10
            // stays, so the lookup below is made with the suffix still in place.
            VaskarRoads.LOG.warn("paving: not a weight in \"{}\"", entry);
        }
        // Only the first two '/'-separated parts are read; any further parts are ignored.
        String[] parts = s.split("/");
        class_2248 full = block(parts[0]);
        if (full == null) {
            VaskarRoads.LOG.warn("paving: no block \"{}\"", parts[0]);
            return null;
        }
        // An explicit slab that doesn't resolve is treated like a missing one and goes through the
        // guesses below.
        class_2248 slab = parts.length > 1 ? block(parts[1]) : null;
        if (slab == null) {
            // Guesses use the full block's own registry id: first "<ns>:<path>_slab", then the
            // path with one trailing 's' dropped, so "ns:stone_bricks" tries
            // "ns:stone_bricks_slab" and then "ns:stone_brick_slab"; the caller's fallback slab
            // comes last.
            class_2960 id = class_7923.field_41175.method_10221(full);
            String p = id.method_12832();
            slab = block(id.method_12836() + ":" + p + "_slab");
            if (slab == null && p.endsWith("s")) slab = block(id.method_12836() + ":" + p.substring(0, p.length() - 1) + "_slab");
            if (slab == null) slab = slabOtherwise;
        }
        return new Mat(full, slab, weight);
    }

    /**
     * Trims the id so config entries with spaces still match. Returns null when the text doesn't
     * parse as an id or the registry lookup yields nothing.
     */
    private static class_2248 block(String id) {
        class_2960 rl = class_2960.method_12829(id.trim());
        return rl == null ? null : class_7923.field_41175.method_17966(rl).orElse(null);
    }
    /**
     * Trail paving per style, used by pave when the edge is a trail. Kit styles take their kit's
     * trail palette before this map is consulted.
     */
    private static final Map<Roads.Style, Palette> TRAILS = new EnumMap<>(Roads.Style.class);
    static {
        // The shared earthy mix; every style starts with it and the lines below override seven of
        // them. None of the trail palettes has a kerb, so trails are never kerbed.
        Palette earth = new Palette(new Mat[] {
                m(class_2246.field_10194, class_2246.field_10351, 55), m(class_2246.field_10253, class_2246.field_10351, 25),
                m(class_2246.field_10255, class_2246.field_10351, 12), m(class_2246.field_28685, class_2246.field_10351, 8) }, null);
        for (Roads.Style st : Roads.Style.values()) TRAILS.put(st, earth);
        TRAILS.put(Roads.Style.DESERT, new Palette(new Mat[] {
                m(class_2246.field_9979, class_2246.field_10007, 50), m(class_2246.field_10467, class_2246.field_10262, 30),
                m(class_2246.field_10253, class_2246.field_10007, 20) }, null));
        TRAILS.put(Roads.Style.BADLANDS, new Palette(new Mat[] {
                m(class_2246.field_10344, class_2246.field_10624, 50), m(class_2246.field_10253, class_2246.field_10624, 50) }, null));
        TRAILS.put(Roads.Style.SWAMP, new Palette(new Mat[] {
                m(class_2246.field_37556, class_2246.field_37562, 50), m(class_2246.field_10194, class_2246.field_37562, 30),
                m(class_2246.field_10253, class_2246.field_37562, 20) }, null));
        TRAILS.put(Roads.Style.STONE, new Palette(new Mat[] {
                m(class_2246.field_10255, class_2246.field_10351, 45), m(class_2246.field_10253, class_2246.field_10351, 30),
                m(class_2246.field_10445, class_2246.field_10351, 25) }, null));
        TRAILS.put(Roads.Style.END, new Palette(new Mat[] {
                m(class_2246.field_10471, class_2246.field_10064, 60), m(class_2246.field_10462, class_2246.field_10064, 40) }, null));
        TRAILS.put(Roads.Style.SKY, new Palette(new Mat[] {
                m(of("aether:aether_dirt_path", class_2246.field_10194), of("aether:holystone_slab", class_2246.field_10601), 55),
                m(of("aether:holystone", class_2246.field_9978), of("aether:holystone_slab", class_2246.field_10601), 30),
                m(of("aether:mossy_holystone", class_2246.field_27114), of("aether:mossy_holystone_slab", class_2246.field_10601), 15) }, null));
    }

    /** The blocks of a bridge: deck, half-step slab, rail, pier and the beam under the deck. */
    private record Span(class_2680 deck, class_2680 slab, class_2680 rail, class_2680 pier, class_2248 beam) {}

    /**
     * Plank deck, plank slab, fence rail, log pier and stripped log beam. The beam is kept as a
     * block rather than a state so that bridge can set its axis across the road.
     */
    private static Span wood(class_2248 planks, class_2248 slab, class_2248 fence, class_2248 log, class_2248 stripped) {
        return new Span(planks.method_9564(), slab.method_9564(), fence.method_9564(), log.method_9564(), stripped);
    }

    /**
     * Keyed by the configured list and the base palette it replaces.
     */
    private static final Map<Object, Palette> FROM_CONFIG = new ConcurrentHashMap<>();

    /**
     * Fixed vanilla spans chosen by span() from the step's style and stone flag; each is built
     * once at class initialisation.
     */
    private static final Span OAK     = wood(class_2246.field_10161, class_2246.field_10119,
            class_2246.field_10620, class_2246.field_10431, class_2246.field_10519);
    private static final Span SPRUCE  = wood(class_2246.field_9975, class_2246.field_10071,
            class_2246.field_10020, class_2246.field_10037, class_2246.field_10436);
    private static final Span MANGROVE = wood(class_2246.field_37577, class_2246.field_37564,
            class_2246.field_37565, class_2246.field_37545, class_2246.field_37548);
    private static final Span JUNGLE  = wood(class_2246.field_10334, class_2246.field_10617,
            class_2246.field_10319, class_2246.field_10306, class_2246.field_10254);
    private static final Span ACACIA  = wood(class_2246.field_10218, class_2246.field_10031,
            class_2246.field_10144, class_2246.field_10533, class_2246.field_10622);
    /**
     * The stone spans use the same block for deck, pier and beam, so a cross beam looks like more
     * deck.
     */
    private static final Span STONE   = new Span(class_2246.field_10056.method_9564(), class_2246.field_10131.method_9564(),
            class_2246.field_10252.method_9564(), class_2246.field_10056.method_9564(), class_2246.field_10056);
    private static final Span SANDSTONE = new Span(class_2246.field_10467.method_9564(), class_2246.field_10262.method_9564(),
            class_2246.field_10630.method_9564(), class_2246.field_10361.method_9564(), class_2246.field_10361);
    private static final Span RED_SANDSTONE = new Span(class_2246.field_10483.method_9564(), class_2246.field_10283.method_9564(),
            class_2246.field_10413.method_9564(), class_2246.field_10518.method_9564(), class_2246.field_10518);
    private static final Span PURPUR  = new Span(class_2246.field_10286.method_9564(), class_2246.field_10175.method_9564(),
            class_2246.field_10001.method_9564(), class_2246.field_10505.method_9564(), class_2246.field_10505);
    /**
     * Without the mod, the deck and the pier fall back to different vanilla blocks, so the pier
     * differs from the deck.
     */
    private static final Span HOLYSTONE = new Span(of("aether:holystone_bricks", class_2246.field_23868).method_9564(),
            of("aether:holystone_brick_slab", class_2246.field_10237).method_9564(),
            of("aether:holystone_brick_wall", class_2246.field_10517).method_9564(),
            of("aether:holystone_bricks", class_2246.field_10437).method_9564(),
            of("aether:holystone_bricks", class_2246.field_10437));
    private static final Span SKYROOT = wood(of("aether:skyroot_planks", class_2246.field_10148),
            of("aether:skyroot_slab", class_2246.field_10257), of("aether:skyroot_fence", class_2246.field_10299),
            of("aether:skyroot_log", class_2246.field_10511), of("aether:stripped_skyroot_log", class_2246.field_10366));

    /** The bridge blocks for this stretch: stone or wood, by style. */
    private static Span span(Roads.Edge e, int k) {
        // Decision order: kit styles use their wooden span only on non-stone steps and only when
        // the kit has one; END always gets PURPUR and SKY picks HOLYSTONE or SKYROOT by the stone
        // flag. Other stone steps get SANDSTONE, RED_SANDSTONE or STONE by style, and wooden steps
        // get a wood by style, with OAK as the default.
        Roads.Style st = e.style[k];
        if (KITS.containsKey(st))
            return !e.stone[k] && KITS.get(st).wood() != null ? KITS.get(st).wood() : KITS.get(st).span();
        if (st == Roads.Style.END) return PURPUR;
        if (st == Roads.Style.SKY) return e.stone[k] ? HOLYSTONE : SKYROOT;
        if (e.stone[k]) return st == Roads.Style.DESERT ? SANDSTONE : st == Roads.Style.BADLANDS ? RED_SANDSTONE : STONE;
        return (st == Roads.Style.FOREST || st == Roads.Style.SNOW || st == Roads.Style.STONE) ? SPRUCE
                : st == Roads.Style.SWAMP ? MANGROVE
                : st == Roads.Style.JUNGLE ? JUNGLE
                : st == Roads.Style.SAVANNA ? ACACIA
                : OAK;
    }

    /**
     * Picks the tunnel lining from a hash roll. Kits use their rough block when roll % 4 == 0 and
     * their deck block otherwise. The default splits roll % 10 into six, two and two: roll 17
     * gives r = 7, the second block.
     */
    private static class_2680 lining(Roads.Style st, int roll) {
        if (KITS.containsKey(st)) return (roll % 4 == 0 ? KITS.get(st).rough()
                : KITS.get(st).span().deck().method_26204()).method_9564();
        if (st == Roads.Style.DESERT) return (roll % 5 == 0 ? class_2246.field_10361 : class_2246.field_9979).method_9564();
        if (st == Roads.Style.BADLANDS) return (roll % 5 == 0 ? class_2246.field_10518 : class_2246.field_10344).method_9564();
        if (st == Roads.Style.END) return (roll % 4 == 0 ? class_2246.field_10286 : class_2246.field_10462).method_9564();
        if (st == Roads.Style.SKY) return (roll % 4 == 0 ? of("aether:mossy_holystone", class_2246.field_27114)
                : of("aether:holystone_bricks", class_2246.field_23868)).method_9564();
        int r = roll % 10;
        return (r < 6 ? class_2246.field_10056 : r < 8 ? class_2246.field_10416 : class_2246.field_10065).method_9564();
    }

    /**
     * The wall block used as the base of lamp posts and the cap of milestones; kit styles use
     * their stone span's rail. furnish compares this result with two of the blocks below to pick a
     * milestone's base.
     */
    private static class_2248 wall(Roads.Style st) {
        if (KITS.containsKey(st)) return KITS.get(st).span().rail().method_26204();
        return (st == Roads.Style.FOREST || st == Roads.Style.JUNGLE) ? class_2246.field_10059
                : (st == Roads.Style.SWAMP || st == Roads.Style.SAVANNA) ? class_2246.field_37567
                : st == Roads.Style.DESERT ? class_2246.field_10630
                : st == Roads.Style.BADLANDS ? class_2246.field_10413
                : st == Roads.Style.END ? class_2246.field_10001
                : st == Roads.Style.SKY ? of("aether:holystone_brick_wall", class_2246.field_10517)
                : class_2246.field_10252;
    }

    /**
     * The fence used for lamp and gate posts; a kit uses its wooden rail when it has one and its
     * stone rail otherwise.
     */
    private static class_2248 fence(Roads.Style st) {
        if (KITS.containsKey(st)) return KITS.get(st).wood() != null ? KITS.get(st).wood().rail().method_26204()
                : KITS.get(st).span().rail().method_26204();
        return st == Roads.Style.SWAMP ? class_2246.field_37565
                : st == Roads.Style.JUNGLE ? class_2246.field_10319
                : (st == Roads.Style.SAVANNA || st == Roads.Style.DESERT || st == Roads.Style.BADLANDS) ? class_2246.field_10144
                : st == Roads.Style.END ? class_2246.field_10001
                : st == Roads.Style.SKY ? of("aether:skyroot_fence", class_2246.field_10299)
                : st == Roads.Style.TEMPERATE ? class_2246.field_10132 : class_2246.field_10020;
    }

    /**
     * The milestone's middle block; kit styles use their stone span's pier.
     */
    private static class_2248 milestone(Roads.Style st) {
        if (KITS.containsKey(st)) return KITS.get(st).span().pier().method_26204();
        return st == Roads.Style.DESERT ? class_2246.field_10292
                : st == Roads.Style.BADLANDS ? class_2246.field_10117
                : st == Roads.Style.END ? class_2246.field_10505
                : st == Roads.Style.SKY ? of("aether:holystone_bricks", class_2246.field_10044)
                : class_2246.field_10552;
    }

    /**
     * k is the chosen step of e, d its distance from the column centre, and inside how far the
     * column lies beyond that step's half-width: negative on the road surface, e.g. d 1.2 with hw
     * 3 gives -1.8.
     */
    private record Hit(Roads.Edge e, int k, float d, float inside) {}

    /**
     * The usual query, over steps flagged live rather than path entries.
     */
    private static Hit nearest(List<Roads.Edge> edges, float cx, float cz, float reach) {
        return nearest(edges, cx, cz, reach, false);
    }

    /**
     * Per edge, finds the closest qualifying step (live, or entry when path is set). Each edge's
     * result is then scored by inside, the distance minus the half-width (or minus 1.4 for paths),
     * and the edge with the smallest score wins, so a wide road beats a nearer narrow one. Returns
     * null when no edge has a qualifying step within range.
     */
    private static Hit nearest(List<Roads.Edge> edges, float cx, float cz, float reach, boolean path) {
        Hit best = null;
        for (Roads.Edge e : edges) {
            // The edge's bounding box, widened by reach, rejects far edges before any step is
            // read.
            if (cx < e.minX - reach || cx > e.maxX + reach || cz < e.minZ - reach || cz > e.maxZ + reach) continue;
            int bk = -1;
            float bd = Float.MAX_VALUE;
            for (int k = 0; k < e.n; k++) {
                // Live steps are those the road is laid on; entry steps are those a trodden path
                // may lead from.
                if (!(path ? e.entry[k] : e.live[k])) continue;
                float dx = e.x[k] - cx;
                float dz = e.z[k] - cz;
                // A square test of 8 + reach per axis skips far steps before the squared distance
                // is computed.
                if (dx > 8 + reach || dx < -8 - reach || dz > 8 + reach || dz < -8 - reach) continue;
                float d = dx * dx + dz * dz;
                if (d < bd) { bd = d; bk = k; }
            }
            if (bk < 0) continue;
            float d = (float) Math.sqrt(bd);
            // Paths have a fixed half-width of 1.4 blocks, so a footpath covers columns whose
            // centre lies within 1.4 of an entry step.
            float inside = d - (path ? 1.4f : e.hw[bk]);
            // A strict less-than keeps the earlier edge of the list when two edges score the same.
            if (best == null || inside < best.inside()) best = new Hit(e, bk, d, inside);
        }
        return best;
    }

    /** How a chunk near a structure is treated: paved freely, paved carefully, or left alone. */
    private static final byte KEEP_ALL = 0, KEEP_PRETTY = 1, KEEP_OUT = 2;

    @Override
    public boolean method_13151(class_5821<class_3111> ctx) {
        // Time and the chunk count are recorded even when nothing is laid; PAVED counts only the
        // chunks where draw reports work.
        long t0 = System.nanoTime();
        boolean made = draw(ctx);
        Stats.CHUNKS.incrementAndGet();
        Stats.CHUNK_NS.addAndGet(System.nanoTime() - t0);
        if (made) Stats.PAVED.incrementAndGet();
        return made;
    }

    private boolean draw(class_5821<class_3111> ctx) {
        class_5281 level = ctx.method_33652();
        Roads.Net net = Roads.net(level.method_8410());
        // Without a net for this server level, no chunk gets anything.
        if (net == null) return false;

        // The chunk position is derived from the origin block the generator hands to the feature.
        class_1923 cp = new class_1923(ctx.method_33655());

        // Near structures the road is laid carefully, or not at all on a tuned net.
        byte crowd = RoadsConfig.KEEP_OUT.get() ? crowded(level, net, cp) : KEEP_ALL;
        // A tuned net leaves chunks that hold a structure start of this step entirely alone.
        if (crowd == KEEP_OUT) return false;
        // Careful chunks treat every column as soft, so only columns holding natural matter are
        // worked.
        boolean careful = crowd == KEEP_PRETTY;
        // No nearby edge means nothing to lay and no tidy either, unlike the case below where
        // edges exist but no column was worked.
        List<Roads.Edge> edges = net.near(cp);
        if (edges.isEmpty()) return false;
        // settlement nodes nearby: their grounds are left to them
        List<Roads.Node> nodes = net.nodesNear(cp);
        // The world seed feeds every Roads.hash roll, so materials, wear and fixtures come out the
        // same each time the chunk is generated.
        long seed = level.method_8412();

        // A step whose ground lies at or below this height marks a span over the void.
        final int bottom = level.method_31607(); // the bottom of the world
        // Posts, rails and the well's fences are collected here during the whole chunk and get
        // their connections recomputed at the end.
        List<class_2338> joins = new ArrayList<>(); // walls and fences whose connections are updated at the end
        boolean any = false;

        // The chunk's lowest x and z; the loops cover x0..x0+15 by z0..z0+15.
        int x0 = cp.method_8326(), z0 = cp.method_8328();
        class_2338.class_2339 p = new class_2338.class_2339();

        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                // Reach 0 limits candidates to steps within 8 blocks on each axis of this column.
                Hit h = nearest(edges, x + 0.5f, z + 0.5f, 0f);
                // a span over the void is laid even inside a settlement's grounds
                boolean voidSpan = h != null && h.e().ground[h.k()] <= bottom;
                // The column is not laid when no live step qualifies, when it lies more than 8
                // blocks beyond the half-width, or when it is inside a settlement's grounds shrunk
                // by one block, unless the step spans the void.
                if (h == null || h.inside() > 8 || inPlace(nodes, x, z, 1) && !voidSpan) {
                    // off the road: a trodden path may still lead in
                    Hit path = nearest(edges, x + 0.5f, z + 0.5f, 0f, true);
                    // The path is laid only inside 1.4 of an entry step and only where no live
                    // road covers the column (h is null or lies outside it), so a paved surface is
                    // never replaced by a footpath.
                    if (path != null && path.inside() <= 0 && (h == null || h.inside() > 0))
                        any |= trodden(level, seed, p, x, z, path.e(), path.k());
                    // Columns handled as path or left alone never reach the mode switch.
                    continue;
                }
                Roads.Edge e = h.e();
                int k = h.k();
                // Doubling and rounding snaps the surface to half blocks: s 64.3 gives 129, so y
                // 64 with half set and a slab at 64; s 64.8 gives 130, so y 65 with no slab.
                int twice = Math.round(e.s[k] * 2); // half-blocks: a .5 surface is a slab
                int y = twice >> 1;
                boolean half = (twice & 1) == 1;

                // a soft column is only worked where it holds nothing but natural matter
                boolean soft = e.soft[k] || careful;
                // Bridges check y-1..y+4 and other modes y-3..y+5; a column failing its window is
                // skipped whole and doesn't count as worked.
                if (soft && !(e.mode[k] == Roads.BRIDGE
                        ? untouched(level, p, x, z, y - 1, y + 4)
                        : untouched(level, p, x, z, y - 3, y + 5))) continue;
                // Set before the switch, so a column counts as worked even when its handler ends
                // up laying nothing.
                any = true;

                // Bridge and tunnel steps handle their own deck, rails, walls and clearing; every
                // other mode is paved on the surface and shouldered beyond it.
                switch (e.mode[k]) {
                    case Roads.BRIDGE -> bridge(level, p, x, z, y, half, e, k, h, joins);
                    case Roads.TUNNEL -> tunnel(level, seed, p, x, z, y, half, e, k, h);
                    default -> {
                        // On the surface the column is paved and the space above opened from the
                        // top of the slab; beyond the edge, shoulder blends the ground towards
                        // twice/2f, the snapped surface height.
                        if (h.inside() <= 0) {
                            pave(level, seed, p, x, z, y, half, e, k, h);
                            clearAbove(level, p, x, z, half ? y + 1 : y, y + 5, e.soft[k] || careful);
                        } else
                            shoulder(level, p, x, z, twice / 2f, h.inside(), e.style[k], e.soft[k] || careful);
                    }
                }
            }
        }

        // tidy still runs here, because its box reaches 6 blocks past this chunk and can hold road
        // laid by neighbouring chunks, but the result stays false and no fixtures are added.
        if (!any) {
            tidy(level, cp, edges);
            return false;
        }

        // Tidy runs before the fixtures, so they find the cut and cleaned ground.
        tidy(level, cp, edges);

        // Furnishings need the finished ground, so they run after the cuts.
        if (RoadsConfig.LAMPS.get() || RoadsConfig.MILESTONES.get())
            furnish(level, seed, cp, edges, nodes, joins);
        // rest stops only in the overworld
        if (RoadsConfig.RESTS.get() && level.method_8410().method_27983() == class_1937.field_25179) {
            // Rest stops level and clear their own yards, so a second tidy follows to clean up
            // around them.
            rests(level, seed, cp, edges, nodes);
            tidy(level, cp, edges);
        }

        // each node once per chunk; signpost and well place themselves only in their own chunk
        Set<Long> posts = new HashSet<>();
        // Both ends of every nearby edge are visited, but the set keeps each node once per chunk;
        // the key packs i into the high 32 bits and j into the low 32.
        for (Roads.Edge e : edges) for (Roads.Node n : new Roads.Node[] { e.a, e.b })
            if (posts.add((((long) n.i()) << 32) ^ (n.j() & 0xFFFFFFFFL))) {
                if (RoadsConfig.SIGNPOSTS.get()) signpost(level, net, cp, n, joins);
                if (RoadsConfig.WELLS.get()) well(level, net, cp, n, joins);
            }

        // walls and fences connect to their neighbours
        for (class_2338 j : joins) {
            // Done last, after every post, rail and fence of the chunk is in place; each state is
            // recomputed from its current neighbours and written only when it changes.
            class_2680 s = level.method_8320(j);
            class_2680 joined = class_2248.method_9510(s, level, j);
            if (joined != s) level.method_8652(j, joined, 2);
        }
        return true;
    }

    /** Whether a structure of this generation step starts in the chunk: then pave carefully,
     *  or not at all on a tuned net. */
    private static byte crowded(class_5281 level, Roads.Net roads, class_1923 cp) {
        // Each entry pairs a structure with its start in this chunk; an empty start or one from
        // another generation step is skipped. On a tuned net the first match returns KEEP_OUT at
        // once; otherwise any match gives KEEP_PRETTY.
        byte out = KEEP_ALL;
        for (var r : level.method_8392(cp.field_9181, cp.field_9180).method_12179().entrySet()) {
            if (r.getValue().isEmpty() || r.getKey().method_41616() != class_2893.class_2895.field_13173) continue;
            if (roads.tuned) return KEEP_OUT;
            out = KEEP_PRETTY;
        }
        return out;
    }

    /** Is this column inside a settlement's grounds? margin > 0 shrinks the grounds, < 0 widens them. */
    private static boolean inPlace(List<Roads.Node> nodes, int x, int z, int margin) {
        // Nodes with avoid 0 or less have no grounds. Example: avoid 20 counts columns within 19
        // blocks for margin 1, and within 22 for margin -2.
        for (Roads.Node n : nodes)
            if (n.avoid() > 0 && Roads.dist(x + 0.5f, z + 0.5f, n.x(), n.z()) < n.avoid() - margin) return true;
        return false;
    }

    /**
     * Writes through the shared mutable position, so p holds (x, y, z) afterwards; callers that
     * reuse p for reads must set it again.
     */
    private static void set(class_5281 level, class_2338.class_2339 p, int x, int y, int z, class_2680 s) {
        level.method_8652(p.method_10103(x, y, z), s, 2);
    }

    private static class_2680 air() {
        return class_2246.field_10124.method_9564();
    }

    /** Solid ground: anything solid but leaves and logs. */
    private static boolean ground(class_2680 s) {
        // Keeps groundAt, fill and the pier search from standing on trees, so a trunk is never
        // taken for the ground.
        return s.method_51366() && !s.method_26164(class_3481.field_15503)
            && !s.method_26164(class_3481.field_15475);
    }

    /** The height just above the first ground found downward from {@code from}, searching 64 blocks. */
    private static int groundAt(class_5281 level, class_2338.class_2339 p, int x, int z, int from) {
        // Scans downward from 'from', never below the world bottom; the first ground at 70 gives
        // 71. With no ground within 64 blocks, from - 64 is returned, which may lie under the real
        // surface or even below the bottom.
        for (int y = from; y > from - 64 && y > level.method_31607(); y--)
            if (ground(level.method_8320(p.method_10103(x, y, z)))) return y + 1;
        return from - 64;
    }

    /** Clears the column from {@code from} up to {@code to} or the ground above, plus any logs on
     *  top. A soft column stops at the first block that isn't natural matter. */
    private static void clearAbove(class_5281 level, class_2338.class_2339 p, int x, int z, int from, int to,
                                   boolean soft) {
        // top is at least 'to' and at least one above the ground found 12 blocks higher, so a
        // slope rising over the road is opened to its surface, but never more than 6 (soft) or 14
        // blocks above from. Example: from 64, to 69, ground at 75 gives top 76, or 70 when soft.
        int g = groundAt(level, p, x, z, to + 12);
        int top = Math.min(Math.max(to, g + 1), from + (soft ? 6 : 14));
        for (int y = from; y < top; y++) {
            class_2680 s = level.method_8320(p.method_10103(x, y, z));
            if (s.method_26215()) continue;
            // A soft column stops clearing at the first block that isn't earth, a replaceable
            // block, leaves or logs, which leaves anything else standing in the cut.
            if (soft && !earthy(s) && !s.method_45474() && !s.method_26164(class_3481.field_15503)
                    && !s.method_26164(class_3481.field_15475)) break;
            set(level, p, x, y, z, air());
        }
        // a trunk left standing on the cut goes too
        for (int y = top; y < top + 32; y++) {
            // Logs directly on top of the cleared span are removed for up to 32 blocks, so trunks
            // don't hang over the cut.
            class_2680 s = level.method_8320(p.method_10103(x, y, z));
            if (!s.method_26164(class_3481.field_15475)) break;
            set(level, p, x, y, z, air());
        }
        // Runs after clearing, on the air the cut opened, so water or lava beside it can't pour
        // into the road.
        dam(level, p, x, z, from, top);
        class_2680 over = level.method_8320(p.method_10103(x, top, z));
        // A replaceable block left resting on the new top is removed too, unless it holds water,
        // which keeps water blocks in place.
        if (!over.method_26215() && over.method_45474() && !over.method_26227().method_15767(class_3486.field_15517)) {
            set(level, p, x, top, z, air());
        }
    }

    /** Fluid beside or above the opened air is replaced with stone, so it can't flow in. */
    private static void dam(class_5281 level, class_2338.class_2339 p, int x, int z, int from, int top) {
        // p is moved to the neighbour by each fluid check, so the stone replaces the fluid block
        // itself and the opened air stays air.
        class_2680 stone = class_2246.field_10340.method_9564();
        for (int y = from; y <= top; y++) {
            if (!level.method_8320(p.method_10103(x, y, z)).method_26215()) continue;
            // Checks the four horizontal neighbours of every air block in the span, then the block
            // above it.
            for (class_2350 d : class_2350.class_2353.field_11062)
                if (!level.method_8316(p.method_10103(x + d.method_10148(), y, z + d.method_10165())).method_15769()) level.method_8652(p, stone, 2);
            if (!level.method_8316(p.method_10103(x, y + 1, z)).method_15769()) level.method_8652(p, stone, 2);
        }
    }

    /**
     * Cleans up around the road: orphaned logs, leaves over the deck, exposed ores, loose plants,
     * trees left standing on the cut and floating clumps.
     */
    private static void tidy(class_5281 level, class_1923 cp, List<Roads.Edge> edges) {
        // Two cursors: p walks the column and q reads neighbours, so a neighbour check never moves
        // the position being written.
        class_2338.class_2339 p = new class_2338.class_2339();
        class_2338.class_2339 q = new class_2338.class_2339();
        // The scan covers 28 by 28 columns starting 6 blocks before the chunk, so cleanup reaches
        // into the margins of neighbouring chunks.
        int x0 = cp.method_8326() - 6, z0 = cp.method_8328() - 6;
        // lo and hi start inverted; they stay so when no column is near the road, which the check
        // below uses to return early.
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        // the height range the road touches around this chunk
        for (int x = x0; x < x0 + 28; x++)
            for (int z = z0; z < z0 + 28; z++) {
                // Reach 6 lets steps up to 14 blocks away on an axis qualify, and columns up to 13
                // blocks beyond the half-width are cleaned.
                Hit h = nearest(edges, x + 0.5f, z + 0.5f, 6f);
                if (h == null || h.inside() > 13) continue;
                // y0 is one block below the rounded surface, the paving layer; the scan runs from
                // it up to y0 + reach(h).
                int y0 = Math.round(h.e().s[h.k()]) - 1;
                lo = Math.min(lo, y0);
                hi = Math.max(hi, y0 + reach(h));
            }
        if (lo > hi) return;
        // The box starts 6 blocks before the scanned columns and is 40 wide, with heights from lo
        // - 6 to hi + 6, so every tree touching the cleaned area fits in it.
        orphans(level, x0 - 6, lo - 6, z0 - 6, 40, hi - lo + 13, 40);
        // Built after orphans, so logs removed there no longer root any leaves.
        Rooted rooted = new Rooted(level, x0 - 6, lo - 6, z0 - 6, 40, hi - lo + 13, 40);
        // Packed positions of cut leaves that hung from a rooted tree; fell uses them to find the
        // trees to take down.
        LongArrayList cut = new LongArrayList();

        for (int x = x0; x < x0 + 28; x++)
            for (int z = z0; z < z0 + 28; z++) {
                Hit h = nearest(edges, x + 0.5f, z + 0.5f, 6f);
                if (h == null || h.inside() > 13) continue;
                // Tunnel steps never count as having leaves over the deck, since their ceiling is
                // lined rock.
                boolean tunnel = h.e().mode[h.k()] == Roads.TUNNEL;
                int y0 = Math.round(h.e().s[h.k()]) - 1;
                scan:
                for (int y = y0; y < y0 + reach(h); y++) {
                    class_2680 s = level.method_8320(p.method_10103(x, y, z));
                    if (s.method_26215()) continue;
                    if (s.method_26164(class_3481.field_15503)) {
                        // persistent leaves are left alone
                        if (s.method_28498(class_2397.field_11200) && s.method_11654(class_2397.field_11200)) continue;
                        // leaves over the deck are cut; the trees they hang from are felled later
                        boolean head = !tunnel && h.inside() <= 0 && y <= y0 + (RoadsConfig.OPEN_CANOPY.get() ? 24 : 4);
                        // A head leaf still joined to a log is recorded so its tree can be felled
                        // later.
                        if (head && rooted.has(x, y, z)) cut.add(class_2338.method_10064(x, y, z));
                        // Leaves over the deck are cut whether rooted or not; other leaves go only
                        // when no log lies within six leaf steps.
                        if (head || !rooted.has(x, y, z)) set(level, p, x, y, z, air());
                        continue;
                    }
                    // ore exposed to air turns back into its stone
                    if (ore(s)) {
                        // All six faces are checked; one air neighbour turns the ore into its host
                        // stone and moves on to the next height.
                        for (class_2350 f : class_2350.values())
                            if (level.method_8320(q.method_10103(x + f.method_10148(), y + f.method_10164(),
                                    z + f.method_10165())).method_26215()) {
                                set(level, p, x, y, z, rock(s));
                                continue scan;
                            }
                        continue;
                    }
                    // A replaceable dry block goes when it stands on air or on leaves no longer
                    // joined to a log, so nothing is left resting on a removed canopy.
                    if (s.method_45474() && s.method_26227().method_15769()) {
                        class_2680 under = level.method_8320(q.method_10103(x, y - 1, z));
                        if (under.method_26215()
                                || under.method_26164(class_3481.field_15503) && !rooted.has(x, y - 1, z))
                            set(level, p, x, y, z, air());
                    }
                }
                // plants and cobwebs that can no longer stay where they are
                for (int y = y0 + reach(h); y >= y0 - 6; y--) {
                    class_2680 s = level.method_8320(p.method_10103(x, y, z));
                    // Top-down from the scan's top to 6 below the paving, plants, leaves-free
                    // tagged blocks and cobwebs are removed when their own placement check
                    // (method_26184) fails at that spot.
                    if (!s.method_26215() && s.method_26227().method_15769()
                            && !s.method_26164(class_3481.field_15503)
                            && (s.method_45474() || s.method_26164(class_3481.field_20339)
                                || s.method_26164(class_3481.field_15462)
                                || s.method_27852(class_2246.field_10588))
                            && !s.method_26184(level, p)) set(level, p, x, y, z, air());
                }
            }
        // Felling uses the same box, so the tree size checks agree with the leaf decay done there.
        fell(level, cp, edges, cut, x0 - 6, lo - 6, z0 - 6, 40, hi - lo + 13, 40);
        // Floating clumps are removed last, after felling has taken away what held them.
        islands(level, x0 - 6, lo - 6, z0 - 6, 40, hi - lo + 13, 40);
    }

    /**
     * Fells trees whose canopy was cut and trees standing on the road's edge. A tree is felled
     * only if it lies wholly inside the box, has at most 160 logs and stands on dirt, sand or
     * snow; its loose leaves go with it and its trunk may be laid down beside the road.
     */
    private static void fell(class_5281 level, class_1923 cp, List<Roads.Edge> edges, LongArrayList cut,
                             int x0, int y0, int z0, int dx, int dy, int dz) {
        // Two seed sources feed one flood: logs found through leaves from cut leaves, and trunks
        // standing right at the road's edge.
        class_2338.class_2339 p = new class_2338.class_2339();
        LongOpenHashSet seeds = new LongOpenHashSet();
        LongOpenHashSet seen = new LongOpenHashSet();
        ArrayDeque<long[]> q = new ArrayDeque<>();
        // logs within six leaves of a cut leaf
        for (long c : cut) { q.add(new long[] { c, 0 }); seen.add(c); }
        while (!q.isEmpty()) {
            long[] a = q.poll();
            // a[1] counts leaf steps from the cut leaf; a node at 6 steps is not expanded further,
            // matching Rooted's six-step range.
            if (a[1] >= 6) continue;
            int x = class_2338.method_10061(a[0]), y = class_2338.method_10071(a[0]), z = class_2338.method_10083(a[0]);
            for (class_2350 f : class_2350.values()) {
                long n = class_2338.method_10064(x + f.method_10148(), y + f.method_10164(), z + f.method_10165());
                // seen keeps each position from being queued twice across all cut leaves.
                if (!seen.add(n)) continue;
                class_2680 s = level.method_8320(p.method_16363(n));
                // A log reached through leaves becomes a seed; its neighbours aren't expanded
                // here, since the log flood below takes over.
                if (s.method_26164(class_3481.field_15475)) { seeds.add(n); continue; }
                if (s.method_26164(class_3481.field_15503)) q.add(new long[] { n, a[1] + 1 });
            }
        }
        // logs standing on the ground right next to the road in this chunk
        for (int x = cp.method_8326(); x <= cp.method_8327(); x++)
        for (int z = cp.method_8328(); z <= cp.method_8329(); z++) {
            // Only normal steps count; bridge and tunnel columns never seed a trunk here.
            Hit h = nearest(edges, x + 0.5f, z + 0.5f, 3f);
            if (h == null || h.inside() > 2.5f || h.e().mode[h.k()] != Roads.NORMAL) continue;
            // groundAt skips logs, so y is the first block above the soil, where a trunk's lowest
            // log would sit.
            int y = groundAt(level, p, x, z, Math.round(h.e().s[h.k()]) + 12);
            if (level.method_8320(p.method_10103(x, y, z)).method_26164(class_3481.field_15475))
                seeds.add(class_2338.method_10064(x, y, z));
        }
        if (seeds.isEmpty()) return;
        List<long[]> felled = new ArrayList<>();
        LongOpenHashSet done = new LongOpenHashSet();
        // Each seed is flooded through logs in all 26 neighbour directions; done is shared, so a
        // tree reached from several seeds is handled once.
        for (long seed : seeds) {
            if (done.contains(seed)) continue;
            List<Long> tree = new ArrayList<>();
            ArrayDeque<Long> t = new ArrayDeque<>();
            t.add(seed); done.add(seed);
            boolean ok = true;
            long foot = seed;
            // The flood stops as soon as the tree is rejected; logs already marked done stay
            // marked, so other seeds of that tree don't retry it.
            while (!t.isEmpty() && ok) {
                long a = t.poll();
                tree.add(a);
                int x = class_2338.method_10061(a), y = class_2338.method_10071(a), z = class_2338.method_10083(a);
                // a tree reaching the box edge may go on beyond it: leave it
                if (x <= x0 || y <= y0 || z <= z0 || x >= x0 + dx - 1 || y >= y0 + dy - 1 || z >= z0 + dz - 1) ok = false;
                // More than 160 logs is treated as too big to fell.
                if (tree.size() > 160) ok = false;
                // foot ends as the first log found at the lowest height, the one checked for
                // standing on earth and used for laying the trunk down.
                if (y < class_2338.method_10071(foot)) foot = a;
                for (int u = -1; u <= 1; u++) for (int v = -1; v <= 1; v++) for (int w = -1; w <= 1; w++) {
                    long n = class_2338.method_10064(x + u, y + v, z + w);
                    if (!done.contains(n) && level.method_8320(p.method_16363(n)).method_26164(class_3481.field_15475)) {
                        done.add(n);
                        t.add(n);
                    }
                }
            }
            if (!ok) continue;
            // a real trunk stands on earth
            class_2680 under = level.method_8320(p.method_10103(class_2338.method_10061(foot), class_2338.method_10071(foot) - 1, class_2338.method_10083(foot)));
            // The foot must stand on a block of the two tags tested or on field_10491; any other
            // footing keeps the tree.
            if (!under.method_26164(class_3481.field_29822) && !under.method_26164(class_3481.field_15466)
                    && !under.method_27852(class_2246.field_10491)) continue;
            // The foot's state is read before the logs are removed, so logDown can copy its kind.
            class_2680 log = level.method_8320(p.method_16363(foot));
            for (long a : tree) level.method_8652(p.method_16363(a), air(), 2);
            // The entry stores the foot's packed position, the log count and the foot's raw state
            // id for logDown.
            felled.add(new long[] { foot, tree.size(), class_2248.method_9507(log) });
        }
        // Leaf decay runs only when a tree was actually felled.
        if (felled.isEmpty()) return;
        // leaves no longer near a log go, with any plant on top of them
        Rooted rooted = new Rooted(level, x0, y0, z0, dx, dy, dz);
        // Only the box interior is examined; leaves on its outer layer are left, since Rooted
        // can't see logs outside the box.
        for (int x = x0 + 1; x < x0 + dx - 1; x++)
            for (int z = z0 + 1; z < z0 + dz - 1; z++)
                for (int y = y0 + 1; y < y0 + dy - 1; y++) {
                    class_2680 s = level.method_8320(p.method_10103(x, y, z));
                    // Persistent leaves are kept, like in tidy.
                    if (s.method_26164(class_3481.field_15503) && !rooted.has(x, y, z)
                            && !(s.method_28498(class_2397.field_11200)
                                && s.method_11654(class_2397.field_11200))) {
                        set(level, p, x, y, z, air());
                        class_2680 over = level.method_8320(p.method_10103(x, y + 1, z));
                        // A dry replaceable block on top of a removed leaf goes with it.
                        if (!over.method_26215() && over.method_45474() && over.method_26227().method_15769())
                            set(level, p, x, y + 1, z, air());
                    }
                }
        // Logs are laid after the leaf pass, so they play no part in which leaves count as rooted.
        for (long[] f : felled) logDown(level, edges, class_2338.method_10092(f[0]), (int) f[1], class_2248.method_9531((int) f[2]));
    }

    /** Lays a felled trunk on the ground along the road: three to six logs from the stump, on half
     *  of the trees. A single log is taken away again. */
    private static void logDown(class_5281 level, List<Roads.Edge> edges, class_2338 foot, int size, class_2680 log) {
        // Only states with the axis property can lie down, and only trees whose foot hash is even
        // get a lying trunk.
        if (!log.method_28498(class_2465.field_11459)
                || Roads.hash(level.method_8412(), foot.method_10263(), foot.method_10260(), 97) % 2 != 0) return;
        Hit h = nearest(edges, foot.method_10263() + 0.5f, foot.method_10260() + 0.5f, 6f);
        if (h == null) return;
        Roads.Edge e = h.e();
        // The road's direction at the nearest step comes from its neighbours, clamped at the
        // edge's ends.
        int a = Math.max(0, h.k() - 1), b = Math.min(e.n - 1, h.k() + 1);
        float tx = e.x[b] - e.x[a], tz = e.z[b] - e.z[a];
        // along the road's main axis, never diagonal
        boolean alongX = Math.abs(tx) >= Math.abs(tz);
        // Exactly one of sx, sz is non-zero, so the log runs straight along x or z from the stump.
        int sx = alongX ? (tx >= 0 ? 1 : -1) : 0, sz = alongX ? 0 : (tz >= 0 ? 1 : -1);
        class_2338.class_2339 p = new class_2338.class_2339();
        // Length grows with tree size: 5 logs give 3, 25 give 5, and 40 or more give the cap of 6.
        int len = Math.min(6, 3 + size / 10);
        int laid = 0, gy = 0;
        // The lying axis matches the run direction: field_11048 for x, field_11051 for z.
        class_2680 lying = log.method_11657(class_2465.field_11459,
            alongX ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051);
        // i = 0 places the first log at the stump's own column; laid counts consecutive logs from
        // there, since any failure ends the run.
        for (int i = 0; i < len; i++) {
            int x = foot.method_10263() + sx * i, z = foot.method_10260() + sz * i;
            Hit at = nearest(edges, x + 0.5f, z + 0.5f, 0f);
            if (at != null && at.inside() <= 0.6f) break; // not onto the road
            int g = groundAt(level, p, x, z, foot.method_10264() + 3);
            if (Math.abs(g - foot.method_10264()) > 1) break; // only at the stump's own level
            class_2680 here = level.method_8320(p.method_10103(x, g, z));
            class_2680 under = level.method_8320(p.method_10103(x, g - 1, z));
            // Each log needs air or a replaceable dry block to sit in and earth beneath it.
            if (!(here.method_26215() || here.method_45474()) || !here.method_26227().method_15769()
                    || !earthy(under)) break;
            set(level, p, x, g, z, lying);
            class_2680 over = level.method_8320(p.method_10103(x, g + 1, z));
            if (!over.method_26215() && over.method_45474()) set(level, p, x, g + 1, z, air());
            if (i == 0) gy = g;
            laid++;
        }
        // laid == 1 can only mean the stump log alone was placed, so it is removed at the height
        // gy recorded for i = 0.
        if (laid == 1) set(level, p, foot.method_10263(), gy, foot.method_10260(), air());
    }

    /**
     * Removes floating clumps of earth, foliage and plants: groups that touch neither the edge of
     * the box nor anything else that isn't air.
     */
    private static void islands(class_5281 level, int x0, int y0, int z0, int dx, int dy, int dz) {
        // The box is flattened with index (x * dy + y) * dz + z, so z varies fastest.
        class_2338.class_2339 p = new class_2338.class_2339();
        byte[] kind = new byte[dx * dy * dz]; // 0 air, 1 loose natural matter, 2 anything that holds
        for (int x = 0; x < dx; x++) for (int y = 0; y < dy; y++) for (int z = 0; z < dz; z++) {
            class_2680 s = level.method_8320(p.method_10103(x0 + x, y0 + y, z0 + z));
            // Fluids always hold; earth, leaves, logs, plants and replaceable blocks are loose;
            // any other block holds.
            kind[(x * dy + y) * dz + z] = (byte) (s.method_26215() ? 0
                : !s.method_26227().method_15769() ? 2
                : !earthy(s) && !s.method_26164(class_3481.field_15503)
                    && !s.method_26164(class_3481.field_15475) && !s.method_26164(class_3481.field_20339)
                    && !s.method_26164(class_3481.field_15462) && !s.method_45474() ? 2 : 1);
        }
        boolean[] seen = new boolean[kind.length];
        var q = new ArrayDeque<Integer>();
        List<Integer> group = new ArrayList<>();
        // Floods from each unseen loose block through every non-air block in the 26 neighbour
        // directions, so a group includes any holding blocks it touches.
        for (int start = 0; start < kind.length; start++) {
            if (kind[start] != 1 || seen[start]) continue;
            group.clear();
            q.add(start); seen[start] = true;
            boolean held = false;
            while (!q.isEmpty()) {
                // Decodes the flat index: with dy 20 and dz 40, i 2607 gives z 7, y 65 % 20 = 5
                // and x 65 / 20 = 3.
                int i = q.poll(), z = i % dz, y = i / dz % dy, x = i / dz / dy;
                group.add(i);
                // A group is held when it touches a holding block or the box face, where it may
                // continue outside the box.
                if (kind[i] == 2 || x == 0 || y == 0 || z == 0 || x == dx - 1 || y == dy - 1 || z == dz - 1)
                    held = true;
                for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) for (int c = -1; c <= 1; c++) {
                    int nx = x + a, ny = y + b, nz = z + c;
                    if (nx < 0 || ny < 0 || nz < 0 || nx >= dx || ny >= dy || nz >= dz) continue;
                    int n = (nx * dy + ny) * dz + nz;
                    if (kind[n] != 0 && !seen[n]) { seen[n] = true; q.add(n); }
                }
            }
            // An unheld group has no holding blocks in it, so only loose blocks are removed.
            if (!held)
                for (int i : group)
                    level.method_8652(p.method_10103(x0 + i / dz / dy, y0 + i / dz % dy, z0 + i % dz), air(), 2);
        }
    }

    private static int reach(Hit h) {
        // Tunnels get 44 blocks of height to clean above the paving and other modes 30, covering
        // the deeper cuts through hills.
        return h.e().mode[h.k()] == Roads.TUNNEL ? 44 : 30;
    }

    /**
     * Removes log clumps in {@code [x0,x0+dx) x [y0,y0+dy) x [z0,z0+dz)} that stand on nothing:
     * a clump stands if it reaches the edge of the box or if one of its lowest logs rests on
     * something other than air or leaves.
     */
    private static void orphans(class_5281 level, int x0, int y0, int z0, int dx, int dy, int dz) {
        // Uses the same flat index as islands; a log at the box face stands, since its footing may
        // lie outside.
        class_2338.class_2339 p = new class_2338.class_2339();
        boolean[] log = new boolean[dx * dy * dz];
        boolean[] seen = new boolean[log.length];
        for (int x = 0; x < dx; x++) for (int y = 0; y < dy; y++) for (int z = 0; z < dz; z++)
            log[(x * dy + y) * dz + z] = level.method_8320(p.method_10103(x0 + x, y0 + y, z0 + z))
                    .method_26164(class_3481.field_15475);
        var q = new ArrayDeque<Integer>();
        List<Integer> group = new ArrayList<>();
        for (int start = 0; start < log.length; start++) {
            if (!log[start] || seen[start]) continue;
            group.clear();
            q.add(start);
            seen[start] = true;
            boolean stands = false;
            while (!q.isEmpty()) {
                int i = q.poll(), z = i % dz, y = i / dz % dy, x = i / dz / dy;
                group.add(i);
                if (x == 0 || y == 0 || z == 0 || x == dx - 1 || y == dy - 1 || z == dz - 1) {
                    stands = true; // reaches the box edge: its footing may lie outside
                } else if (!log[i - dz]) { // no log below: look at what is there
                    class_2680 below = level.method_8320(p.method_10103(x0 + x, y0 + y - 1, z0 + z));
                    // Air and leaves don't hold a log up; any other block under a lowest log makes
                    // the whole clump stand.
                    if (!below.method_26215() && !below.method_26164(class_3481.field_15503))
                        stands = true;
                }
                for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) for (int c = -1; c <= 1; c++) {
                    int nx = x + a, ny = y + b, nz = z + c;
                    if (nx < 0 || ny < 0 || nz < 0 || nx >= dx || ny >= dy || nz >= dz) continue;
                    int n = (nx * dy + ny) * dz + nz;
                    if (log[n] && !seen[n]) { seen[n] = true; q.add(n); }
                }
            }
            // Clumps that touch the box edge or stand on something survive; the rest are removed
            // in full.
            if (!stands)
                for (int i : group)
                    level.method_8652(p.method_10103(x0 + i / dz / dy, y0 + i / dz % dy, z0 + i % dz), air(), 2);
        }
    }

    /** Leaves within six steps (through leaves) of a log in the box; outside the box everything counts as rooted. */
    private static final class Rooted {
        /**
         * The box origin and size, kept to map world coordinates into dist.
         */
        private final int x0;
        private final int y0;
        private final int z0;
        private final int dx;
        private final int dy;
        private final int dz;
        /**
         * Leaf steps from the nearest log; 127 marks a block not reached, 0 a log.
         */
        private final byte[] dist;

        Rooted(class_5281 level, int x0, int y0, int z0, int dx, int dy, int dz) {
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            dist = new byte[dx * dy * dz];
            // Every block starts unreached, so blocks that are neither logs nor reachable leaves
            // never pass has().
            Arrays.fill(dist, (byte) 127);
            class_2338.class_2339 p = new class_2338.class_2339();
            ArrayDeque<Integer> q = new ArrayDeque<>();
            boolean[] leaf = new boolean[dist.length];
            for (int x = 0; x < dx; x++) for (int y = 0; y < dy; y++) for (int z = 0; z < dz; z++) {
                class_2680 s = level.method_8320(p.method_10103(x0 + x, y0 + y, z0 + z));
                int i = (x * dy + y) * dz + z;
                // Logs are the sources of the breadth-first search; only leaves can be stepped
                // through.
                if (s.method_26164(class_3481.field_15475)) {
                    dist[i] = 0;
                    q.add(i);
                } else {
                    leaf[i] = s.method_26164(class_3481.field_15503);
                }
            }
            // Breadth-first order gives each leaf its shortest distance; the search stops
            // expanding at 6 steps.
            while (!q.isEmpty()) {
                int i = q.poll(), z = i % dz, y = i / dz % dy, x = i / dz / dy;
                int d = dist[i];
                if (d >= 6) continue;
                for (class_2350 f : class_2350.values()) {
                    int nx = x + f.method_10148(), ny = y + f.method_10164(), nz = z + f.method_10165();
                    if (nx < 0 || ny < 0 || nz < 0 || nx >= dx || ny >= dy || nz >= dz) continue;
                    int n = (nx * dy + ny) * dz + nz;
                    // The distance check keeps a leaf from being queued again once it has its
                    // shortest distance.
                    if (leaf[n] && dist[n] > d + 1) {
                        dist[n] = (byte) (d + 1);
                        q.add(n);
                    }
                }
            }
        }

        /**
         * Logs pass with distance 0 and leaves within six steps pass; any position outside the box
         * passes, so leaves near the box edge are never removed for lack of a log.
         */
        boolean has(int x, int y, int z) {
            x -= x0;
            y -= y0;
            z -= z0;
            if (x >= 0 && y >= 0 && z >= 0 && x < dx && y < dy && z < dz) return dist[(x * dy + y) * dz + z] <= 6;
            return true;
        }
    }

    /** Any block whose id ends in "_ore". */
    private static boolean ore(class_2680 s) {
        // Tests the registry path only, so blocks from any namespace whose id ends in "_ore"
        // count.
        return class_7923.field_41175.method_10221(s.method_26204()).method_12832().endsWith("_ore");
    }

    /** The stone an ore sits in. */
    private static class_2680 rock(class_2680 ore) {
        // A "deepslate_" prefix gives field_28888, a "nether_" prefix field_10515, and anything
        // else field_10340.
        String path = class_7923.field_41175.method_10221(ore.method_26204()).method_12832();
        return (path.startsWith("deepslate_") ? class_2246.field_28888
            : path.startsWith("nether_") ? class_2246.field_10515 : class_2246.field_10340).method_9564();
    }

    /** Natural ground: dirt, sand, gravel, snow, their modded and dimension kin. */
    private static boolean earthy(class_2680 s) {
        // One long chain of tag and block tests, then the two id sets and the kit blocks; the kit
        // stream runs on every call that reaches it.
        return s.method_26164(class_3481.field_29822) || s.method_26164(class_3481.field_15466)
            || s.method_27852(class_2246.field_10255) || s.method_27852(class_2246.field_10491)
            || s.method_26164(class_3481.field_25806) || s.method_27852(class_2246.field_10194)
            || s.method_27852(class_2246.field_10460) || s.method_27852(class_2246.field_10415)
            || s.method_27852(class_2246.field_10184) || s.method_27852(class_2246.field_10143)
            || s.method_27852(class_2246.field_10123) || s.method_27852(class_2246.field_10328)
            || s.method_27852(class_2246.field_10590) || s.method_27852(class_2246.field_9979)
            || s.method_27852(class_2246.field_10344) || s.method_26164(class_3481.field_15467)
            || s.method_27852(class_2246.field_10477) || s.method_27852(class_2246.field_27879)
            || s.method_27852(class_2246.field_27114) || s.method_27852(class_2246.field_28681)
            || s.method_27852(class_2246.field_37576) || s.method_27852(class_2246.field_29032)
            || s.method_27852(class_2246.field_10471) || s.method_27852(class_2246.field_10021)
            || s.method_27852(class_2246.field_10528) || SKY_LAND.contains(s.method_26204())
            || KITS.values().stream().anyMatch(k -> s.method_27852(k.rough()) || s.method_27852(k.ground()))
            || UNDER_LAND.contains(s.method_26204());
    }

    // ground blocks of modded dimensions; ids that aren't registered are skipped
    private static final Set<class_2248> UNDER_LAND = Stream.of(
            "undergarden:deepturf_block", "undergarden:ashen_deepturf_block",
            "undergarden:frozen_deepturf_block", "undergarden:deepsoil", "undergarden:coarse_deepsoil",
            "undergarden:shiverstone", "undergarden:tremblecrust", "undergarden:depthrock_pebbles",
            "ad_astra:infernal_spire_block")
        .map(RoadFeature::block).filter(b -> b != null && b != class_2246.field_10124).collect(Collectors.toSet());
    /**
     * Ids that don't resolve at class initialisation are dropped, so without the mods these sets
     * are empty and add nothing.
     */
    private static final Set<class_2248> SKY_LAND = Stream.of(
            "aether:aether_grass_block", "aether:enchanted_aether_grass_block",
            "aether:aether_dirt", "aether:holystone", "aether:mossy_holystone",
            "aether:quicksoil", "aether:icestone", "aether:aether_dirt_path")
        .map(RoadFeature::block).filter(b -> b != null && b != class_2246.field_10124).collect(Collectors.toSet());

    /** Whether the column from lo to hi holds no fluid and only air, natural ground, plants and trees. */
    private static boolean untouched(class_5281 level, class_2338.class_2339 p, int x, int z, int lo, int hi) {
        // The range is inclusive at both ends. Any fluid fails the column, even in a block that is
        // otherwise natural.
        for (int y = lo; y <= hi; y++) {
            class_2680 s = level.method_8320(p.method_10103(x, y, z));
            if (!s.method_26227().method_15769()) return false;
            // Air, earth, replaceable blocks, leaves, logs and the three other tags pass; anything
            // else, such as a placed block, fails the column.
            if (!s.method_26215() && !earthy(s) && !s.method_45474()
                    && !s.method_26164(class_3481.field_15503)
                    && !s.method_26164(class_3481.field_15475)
                    && !s.method_26164(class_3481.field_20339)
                    && !s.method_26164(class_3481.field_15462)
                    && !s.method_26164(class_3481.field_44470)) return false;
        }
        return true;
    }

    /** A worn footpath on natural ground; false when nothing was laid. */
    private static boolean trodden(class_5281 level, long seed, class_2338.class_2339 p, int x, int z,
                                   Roads.Edge e, int k) {
        // Ground is sought from 8 blocks above the step's rounded surface.
        int g = groundAt(level, p, x, z, Math.round(e.s[k]) + 8);
        class_2680 top = level.method_8320(p.method_10103(x, g - 1, z));
        class_2680 over = level.method_8320(p.method_10103(x, g, z));
        // Returns false, leaving draw's flag unchanged, when the top isn't earthy or is already
        // field_10194, which is the default path block chosen below.
        if (!earthy(top) || top.method_27852(class_2246.field_10194)) return false;
        // The space above must be air or a dry replaceable block, which is removed below.
        if (!over.method_26215() && !(over.method_45474() && over.method_26227().method_15769())) return false;
        // Default example: roll 0 or 1 gives field_10253, 2 gives field_10255 and 3 to 9
        // field_10194, unless the top carries the field_25806 tag, which always gives field_10445.
        int roll = Roads.hash(seed, x, z, 67) % 10;
        Roads.Style st = e.style[k];
        class_2248 path = st == Roads.Style.DESERT ? (roll < 3 ? class_2246.field_10467 : class_2246.field_9979)
            : st == Roads.Style.BADLANDS ? (roll < 3 ? class_2246.field_10483 : class_2246.field_10344)
            : st == Roads.Style.END ? (roll < 4 ? class_2246.field_10462 : class_2246.field_10471)
            : st == Roads.Style.SKY ? (roll < 3 ? of("aether:holystone", class_2246.field_9978)
                : of("aether:aether_dirt_path", class_2246.field_10194))
            : KITS.containsKey(st) ? (roll < 4 ? KITS.get(st).span().deck().method_26204() : KITS.get(st).rough())
            : top.method_26164(class_3481.field_25806) ? class_2246.field_10445
            : roll < 2 ? class_2246.field_10253 : roll < 3 ? class_2246.field_10255 : class_2246.field_10194;
        // field_10255 is not laid over air; field_10253 is laid there instead.
        if (path == class_2246.field_10255
                && level.method_8320(p.method_10103(x, g - 2, z)).method_26215())
            path = class_2246.field_10253;
        set(level, p, x, g - 1, z, path.method_9564());
        // Clears two blocks of dry replaceable matter above the path.
        for (int y = g; y < g + 2; y++) {
            class_2680 s = level.method_8320(p.method_10103(x, y, z));
            if (!s.method_26215() && s.method_45474() && s.method_26227().method_15769())
                set(level, p, x, y, z, air());
        }
        return true;
    }

    /** A weighted material pick, mostly coherent over 3x3 patches. */
    private static Mat pick(Mat[] mats, long seed, int x, int z, int salt) {
        // The coarse hash is shared by a 3x3 cell; when it falls under 60 of 100 it decides for
        // the whole cell, otherwise each block rolls again with salt + 1.
        int coarse = Roads.hash(seed, Math.floorDiv(x, 3), Math.floorDiv(z, 3), salt);
        int roll = coarse % 100 < 60 ? coarse : Roads.hash(seed, x, z, salt + 1);
        int total = 0;
        for (Mat m : mats) total += m.weight();
        // Walks the weights until the roll is used up: weights 40, 25, 13, 12, 10 with roll 57
        // give 17 after the first and -8 after the second, so the second material.
        int r = roll % total;
        for (Mat m : mats) { r -= m.weight(); if (r < 0) return m; }
        return mats[0];
    }

    private static void pave(class_5281 level, long seed, class_2338.class_2339 p,
                             int x, int z, int y, boolean half, Roads.Edge e, int k, Hit h) {
        // Trails use the kit's trail palette or TRAILS, defaulting to TEMPERATE's entry; other
        // roads use palette().
        Palette pal = e.trail
            ? (KITS.containsKey(e.style[k]) ? KITS.get(e.style[k]).trail()
                : TRAILS.getOrDefault(e.style[k], TRAILS.get(Roads.Style.TEMPERATE)))
            : palette(e.royal[k], e.style[k]);
        // A kerb is laid within the last block of the surface (inside > -1) on roads with
        // half-width 2 or more: with hw 3, d 2.5 gives -0.5 and a kerb, d 1.5 gives -1.5 and road
        // paving.
        boolean kerb = pal.kerb() != null && h.inside() > -1 && e.hw[k] >= 2f;
        // Kerb and road picks use different salts, so their patches don't line up.
        Mat m = kerb ? pick(pal.kerb(), seed, x, z, 31) : pick(pal.road(), seed, x, z, 37);
        class_2680 full = m.full().method_9564();
        // The under block sits below a slab only when the picked full block is one of three that
        // aren't laid there.
        class_2680 under = e.style[k] == Roads.Style.DESERT ? class_2246.field_9979.method_9564()
            : e.style[k] == Roads.Style.BADLANDS ? class_2246.field_10344.method_9564()
            : e.style[k] == Roads.Style.END ? class_2246.field_10471.method_9564()
            : e.style[k] == Roads.Style.SKY ? of("aether:holystone", class_2246.field_9978).method_9564()
            : KITS.containsKey(e.style[k]) ? KITS.get(e.style[k]).rough().method_9564()
            : class_2246.field_10445.method_9564();
        // Wear is read from config each column; 0 disables worn patches.
        double wear = RoadsConfig.WEAR.get();
        // worn patches away from settlements show the ground again
        if (!half && !e.royal[k] && wear > 0 && e.toPlace[k] > 60f && h.inside() > -1.1f
                && Roads.hash(seed, Math.floorDiv(x, 2), Math.floorDiv(z, 2), 97) % 1000 < wear * 1000) {
            // A worn patch keeps the fill below but tops it with the style's verge block instead
            // of paving, in 2x2 cells; wear 0.05 passes cells whose hash % 1000 is under 50.
            fill(level, p, x, z, y - 2, e.style[k]);
            set(level, p, x, y - 1, z, steady(level, p, x, y - 1, z, verge(e.style[k])));
            return;
        }
        // A half surface puts the slab at y and a full block below it, with fill under that.
        if (half) {
            set(level, p, x, y, z, m.slab().method_9564());
            set(level, p, x, y - 1, z,
                full.method_27852(class_2246.field_10102) || full.method_27852(class_2246.field_10255)
                    || full.method_27852(class_2246.field_10194) ? under : full);
            fill(level, p, x, z, y - 2, e.style[k]);
            return;
        }
        // A full surface is one block at y - 1, made stable if it would fall over a gap.
        fill(level, p, x, z, y - 2, e.style[k]);
        set(level, p, x, y - 1, z, steady(level, p, x, y - 1, z, full));
    }

    /** A falling block over nothing solid becomes a stable stand-in. */
    private static class_2680 steady(class_5281 level, class_2338.class_2339 p, int x, int y, int z, class_2680 s) {
        // Non-falling blocks and falling blocks with dry solid support are returned as given.
        if (!(s.method_26204() instanceof class_2346)) return s;
        var under = level.method_8320(p.method_10103(x, y - 1, z));
        if (under.method_51366() && under.method_26227().method_15769()) return s;
        // field_10534 becomes field_10344, blocks with the field_15466 tag become field_9979, and
        // any other falling block becomes field_10445.
        return (s.method_27852(class_2246.field_10534) ? class_2246.field_10344
            : s.method_26164(class_3481.field_15466) ? class_2246.field_9979
            : class_2246.field_10445).method_9564();
    }

    /**
     * The natural top shown on worn road patches; kit styles use their ground block.
     */
    private static class_2680 verge(Roads.Style st) {
        if (KITS.containsKey(st)) return KITS.get(st).ground().method_9564();
        return (st == Roads.Style.DESERT ? class_2246.field_10102
            : st == Roads.Style.BADLANDS ? class_2246.field_10534
            : st == Roads.Style.STONE ? class_2246.field_10255
            : st == Roads.Style.SNOW ? class_2246.field_10491
            : st == Roads.Style.END ? class_2246.field_10471
            : st == Roads.Style.SKY ? of("aether:aether_grass_block", class_2246.field_10219)
            : (st == Roads.Style.FOREST || st == Roads.Style.JUNGLE) ? class_2246.field_10520
            : st == Roads.Style.SWAMP ? class_2246.field_37576
            : st == Roads.Style.SAVANNA ? class_2246.field_10253
            : class_2246.field_10219).method_9564();
    }

    /** Fills the gap under the road down to solid ground or water, at most 12 blocks. */
    private static void fill(class_5281 level, class_2338.class_2339 p, int x, int z, int from, Roads.Style st) {
        // Each style's fill block; kit styles use their rough block and all others without a case
        // field_10566.
        class_2680 earth = (st == Roads.Style.DESERT ? class_2246.field_9979
            : st == Roads.Style.BADLANDS ? class_2246.field_10415
            : st == Roads.Style.STONE || st == Roads.Style.SNOW ? class_2246.field_10340
            : st == Roads.Style.END ? class_2246.field_10471
            : st == Roads.Style.SKY ? of("aether:holystone", class_2246.field_9978)
            : KITS.containsKey(st) ? KITS.get(st).rough() : class_2246.field_10566).method_9564();
        // over the void of the End and the sky islands, fill only where there is ground within reach
        if (st == Roads.Style.END || st == Roads.Style.SKY) {
            // Fill is skipped when no ground lies within the 12 blocks below, so roads over a drop
            // aren't given a hanging column.
            boolean floor = false;
            for (int y = from; y > from - 12 && !floor; y--)
                floor = ground(level.method_8320(p.method_10103(x, y, z)));
            if (!floor) return;
        }
        // Replaces anything that isn't ground, plus three blocks that are, unless it holds water;
        // the first other block ends the fill, e.g. ground 3 below from fills only 3 blocks.
        for (int y = from; y > from - 12; y--) {
            class_2680 s = level.method_8320(p.method_10103(x, y, z));
            if ((!ground(s) || s.method_27852(class_2246.field_10102) || s.method_27852(class_2246.field_10255)
                    || s.method_27852(class_2246.field_10534)) && !s.method_26227().method_15767(class_3486.field_15517))
                set(level, p, x, y, z, earth);
            else break;
        }
    }

    /** Slopes the ground beside the road towards its surface with a smoothstep blend, over a
     *  width that grows with the height difference. Skipped over water and drops above 12. */
    private static void shoulder(class_5281 level, class_2338.class_2339 p, int x, int z,
                                 float walk, float out, Roads.Style st, boolean soft) {
        // Ground is sought from 14 above the road surface, so banks higher than the road are found
        // too.
        int g = groundAt(level, p, x, z, (int) walk + 14);
        // Water at the ground height leaves the shoulder unshaped.
        if (level.method_8316(p.method_10103(x, g, z)).method_15767(class_3486.field_15517)) return;
        float drop = Math.abs(g - walk);
        if (drop > 12) return;
        // Width grows with the drop: 0 gives the minimum 2.5, 5 gives 7.5 and 6 or more hits the
        // cap of 8.
        float width = Math.max(2.5f, Math.min(8f, drop * 1.2f + 1.5f));
        if (out > width) return;
        // Example: road 64, ground 70, width 8; out 4 gives t 0.5 and target 67, out 2 gives t
        // 0.15625 and target round(64.94) = 65.
        float t = out / width;
        t = t * t * (3 - 2 * t); // smoothstep
        int target = Math.round(walk + (g - walk) * t);
        // Nothing changes where the blended height already equals the ground.
        if (target == g) return;
        // The soft check spans 2 below the lower of ground and target to 3 above the higher.
        if (soft && !untouched(level, p, x, z, Math.min(g, target) - 2, Math.max(g, target) + 3)) return;
        // The read leaves p on (x, g - 1, z), so method_26234 is tested at the top block's own
        // position; a failing top or a log is replaced by the style's natural top.
        class_2680 top = level.method_8320(p.method_10103(x, g - 1, z));
        if (!top.method_26234(level, p) || top.method_26164(class_3481.field_15475))
            top = natural(st);
        // The body of the bank copies the top block unless it is one of three blocks, which use
        // field_10566 instead.
        class_2680 earth = !top.method_27852(class_2246.field_10219) && !top.method_27852(class_2246.field_10520)
                && !top.method_27852(class_2246.field_10402) ? top : class_2246.field_10566.method_9564();
        // Raising fills from g - 1 to target - 2 with earth, puts the top at target - 1 and clears
        // replaceable blocks above it.
        if (target > g) {
            // raise the bank
            for (int y = g - 1; y < target - 1; y++) set(level, p, x, y, z, earth);
            set(level, p, x, target - 1, z, steady(level, p, x, target - 1, z, top));
            for (int y = target; y < target + 2; y++) {
                class_2680 s = level.method_8320(p.method_10103(x, y, z));
                if (!s.method_26215() && s.method_45474()) set(level, p, x, y, z, air());
            }
        } else {
            // cut the bank down, with plants and any trunk standing on it
            for (int y = target; y < g + 2; y++) {
                class_2680 s = level.method_8320(p.method_10103(x, y, z));
                if (!s.method_26215() && (y < g || s.method_45474())) set(level, p, x, y, z, air());
            }
            for (int y = g; y < g + 32 && level.method_8320(p.method_10103(x, y, z))
                    .method_26164(class_3481.field_15475); y++) {
                set(level, p, x, y, z, air());
            }
            set(level, p, x, target - 1, z, steady(level, p, x, target - 1, z, top));
            // Fill below the new top closes any gap the cut opened.
            fill(level, p, x, z, target - 2, st);
        }
    }

    /** The natural top block of a style. */
    private static class_2680 natural(Roads.Style st) {
        // The style's natural top, used when shoulder finds no usable top block; kit styles use
        // their ground block.
        if (KITS.containsKey(st)) return KITS.get(st).ground().method_9564();
        return (st == Roads.Style.DESERT ? class_2246.field_10102
            : st == Roads.Style.BADLANDS ? class_2246.field_10534
            : st == Roads.Style.STONE ? class_2246.field_10340
            : st == Roads.Style.SNOW ? class_2246.field_10491
            : st == Roads.Style.END ? class_2246.field_10471
            : st == Roads.Style.SKY ? of("aether:aether_grass_block", class_2246.field_10219)
            : class_2246.field_10219).method_9564();
    }

    /**
     * For a step travelling mostly along x it returns field_11051, the axis logDown pairs with
     * travel along z, and the reverse otherwise, so beams lie across the road.
     */
    private static class_2350.class_2351 across(Roads.Edge e, int k) {
        int a = Math.max(0, k - 1), b = Math.min(e.n - 1, k + 1);
        return Math.abs(e.x[b] - e.x[a]) >= Math.abs(e.z[b] - e.z[a])
            ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048;
    }

    /** A bridge column: deck, rails with lanterns, beams and piers every eight steps, and stone
     *  arches under high stone bridges. */
    private static void bridge(class_5281 level, class_2338.class_2339 p,
                               int x, int z, int y, boolean half, Roads.Edge e, int k, Hit h,
                               List<class_2338> joins) {
        // Steps are grouped in eights: k % 8 == 4 is a pier step and d runs from -4 to 3 around
        // it.
        Span sp = span(e, k);
        boolean pier = k % 8 == 4;
        int d = k % 8 - 4;
        // the arch beside each pier: a pier block, then an upside-down stair
        if (e.stone[k] && h.inside() <= 1 && Math.abs(d) <= 2 && d != 0 && e.s[k] - e.ground[k] >= 4) {
            class_2680 below = level.method_8320(p.method_10103(x, y - 2, z));
            // An arch block goes only into air or into water that passes the fluid's method_15771
            // test.
            if (below.method_26215() || below.method_26227().method_15767(class_3486.field_15517)
                    && below.method_26227().method_15771()) {
                // Next to the pier the arch is a pier block, one step further a stair.
                if (Math.abs(d) == 1) {
                    set(level, p, x, y - 2, z, sp.pier());
                } else {
                    int a = Math.max(0, k - 1), b = Math.min(e.n - 1, k + 1);
                    // The stair faces along the road on one side of the pier and against it on the
                    // other, so both stairs turn towards the pier; the stair block follows the
                    // pier block, and it is waterlogged when placed in water.
                    class_2350 along = class_2350.method_10147(e.x[b] - e.x[a], 0, e.z[b] - e.z[a]);
                    class_2248 stair = sp.pier().method_27852(class_2246.field_10361)
                        ? class_2246.field_10142
                        : sp.pier().method_27852(class_2246.field_10518)
                            ? class_2246.field_10420 : class_2246.field_10392;
                    set(level, p, x, y - 2, z,
                        stair.method_9564().method_11657(class_2510.field_11571, d < 0 ? along : along.method_10153())
                            .method_11657(class_2510.field_11572, class_2760.field_12619)
                        .method_11657(class_2510.field_11573, below.method_26227().method_15767(class_3486.field_15517)));
                }
            }
        }
        // The deck surface: the deck block at y - 1, a slab on top for half heights, and open
        // space above.
        if (h.inside() <= 0) {
            set(level, p, x, y - 1, z, sp.deck());
            if (half) set(level, p, x, y, z, sp.slab());
            // Bridges always clear with soft false: their columns passed the soft check before
            // reaching here.
            clearAbove(level, p, x, z, half ? y + 1 : y, y + 5, false);
            // Beams go under the deck only where y - 2 isn't ground already.
            if (pier) { // a cross beam under the deck
                class_2680 below = level.method_8320(p.method_10103(x, y - 2, z));
                if (!ground(below)) {
                    class_2680 beam = sp.beam().method_9564();
                    if (beam.method_28498(class_2465.field_11459))
                        beam = beam.method_11657(class_2465.field_11459, across(e, k));
                    set(level, p, x, y - 2, z, beam);
                }
            }
        } else if (h.inside() <= 1) {
            set(level, p, x, y - 1, z, sp.deck());
            set(level, p, x, y, z, sp.rail());
            // The rail is recorded so it connects to its neighbours at the end of draw.
            joins.add(new class_2338(x, y, z));
            clearAbove(level, p, x, z, y + 1, y + 4, false);
            // Rails at pier steps carry a lantern, the same every eight steps as the piers.
            if (k % 8 == 4) {
                set(level, p, x, y + 1, z, class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, false));
            }
            // the pier goes down to the first ground within 64 blocks, or isn't built
            if (pier) {
                // The pier search stops at ground, 64 blocks down, or at the world bottom; the
                // pier is built only when the stop is at ground.
                int foot = y - 2;
                while (foot > y - 66 && foot > level.method_31607()
                    && !ground(level.method_8320(p.method_10103(x, foot, z)))) foot--;
                if (ground(level.method_8320(p.method_10103(x, foot, z)))) {
                    for (int yy = y - 2; yy > foot; yy--) set(level, p, x, yy, z, sp.pier());
                }
            }
        }
    }

    /** A tunnel column: paved floor, open space, a lined vault and walls, with lanterns along the middle. */
    private static void tunnel(class_5281 level, long seed, class_2338.class_2339 p,
                               int x, int z, int y, boolean half, Roads.Edge e, int k, Hit h) {
        // The ceiling sits 4 blocks above the floor, 5 when the floor carries a slab.
        int ceil = y + 4 + (half ? 1 : 0);
        // One roll per column chooses the ceiling's lining block.
        int roll = Roads.hash(seed, x, z, 53);
        if (h.inside() <= 0) {
            // The floor uses the same paving as an open road, kerb and wear included.
            pave(level, seed, p, x, z, y, half, e, k, h);
            for (int yy = half ? y + 1 : y; yy < ceil; yy++) set(level, p, x, yy, z, air());
            set(level, p, x, ceil, z, lining(e.style[k], roll));
            // Lanterns hang only in columns within 0.8 of the centre line, on every eighth step,
            // with field_16545 set true as opposed to false on posts.
            if (h.d() < 0.8f && k % 8 == 4) {
                set(level, p, x, ceil - 1, z, class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, true));
            }
        } else if (h.inside() <= 1) { // the wall
            // The wall runs from below the floor up to the ceiling, each block with its own hash
            // so the lining varies up the wall.
            for (int yy = y - 1; yy <= ceil; yy++)
                set(level, p, x, yy, z, lining(e.style[k], Roads.hash(seed, x, yy * 31 + z, 59)));
        }
    }

    /** Lamp posts, gate posts where a road enters settlement grounds, and milestones. */
    private static void furnish(class_5281 level, long seed, class_1923 cp,
                                List<Roads.Edge> edges, List<Roads.Node> nodes, List<class_2338> joins) {
        // Runs on every nearby edge, but only places blocks inside this chunk, so each fixture is
        // built by exactly the chunk that holds it.
        class_2338.class_2339 p = new class_2338.class_2339();
        for (Roads.Edge e : edges) {
            // The first and last steps are skipped because the tangent needs both neighbours.
            for (int k = 1; k < e.n - 1; k++) {
                if (!e.live[k] || e.mode[k] != Roads.NORMAL) continue;
                // gate posts on both sides where the road meets a settlement's grounds
                boolean gate = e.toPlace[k] < 2.5f && (!e.live[k - 1] || !e.live[k + 1]);
                // lamps often near settlements, sparsely on the open road
                boolean lamp = !gate && (e.toPlace[k] < 80 ? k % 10 == 5 : k % 48 == 24 && !e.trail);
                // Milestones stand every 128 steps, at least 80 from a place and never on trails.
                boolean mile = e.toPlace[k] >= 80 && k % 128 == 0 && RoadsConfig.MILESTONES.get() && !e.trail;
                // LAMPS off removes gates too; furnish runs when either option is on, so
                // milestones can still be placed.
                if (!RoadsConfig.LAMPS.get()) lamp = gate = false;
                if (!(gate || lamp || mile)) continue;
                // Tangent from the neighbouring steps; a zero length gives no side direction and
                // the step is skipped.
                float tx = e.x[k + 1] - e.x[k - 1], tz = e.z[k + 1] - e.z[k - 1];
                float tl = (float) Math.sqrt(tx * tx + tz * tz);
                if (tl == 0) continue;
                // Gates stand on both sides; lamps and milestones on one side that switches every
                // ten steps, since (k / 10) % 2 picks it.
                for (int side : gate ? new int[] {1, -1} : new int[] {(k / 10) % 2 == 0 ? 1 : -1}) {
                    float off = e.hw[k] + 1.6f;
                    // The perpendicular (-tz, tx) / tl times side moves the post hw + 1.6 from the
                    // centre: for a road along +x with hw 2 and side 1, the post stands 3.6 blocks
                    // towards +z.
                    int x = (int) Math.floor(e.x[k] - tz / tl * side * off);
                    int z = (int) Math.floor(e.z[k] + tx / tl * side * off);
                    // Posts outside this chunk are left to the chunk that holds them.
                    if (x < cp.method_8326() || x > cp.method_8327() || z < cp.method_8328() || z > cp.method_8329()) continue;
                    Hit h = nearest(edges, x + 0.5f, z + 0.5f, 0f);
                    if (h != null && h.inside() < 0.4f) continue; // not on the road
                    if (inPlace(nodes, x, z, -1)) continue; // not in a settlement's grounds
                    int g = groundAt(level, p, x, z, Math.round(e.s[k]) + 10);
                    if (level.method_8316(p.method_10103(x, g, z))
                            .method_15767(class_3486.field_15517)) continue;
                    // A post more than 3 blocks above or below the road surface is skipped.
                    if (Math.abs(g - e.s[k]) > 3) continue;
                    // The post's column must hold only natural matter for five blocks.
                    if (!untouched(level, p, x, z, g, g + 4)) continue;
                    Roads.Style st = e.style[k];
                    fill(level, p, x, z, g - 2, st); // the post stands on something, not air
                    // A milestone is a base block matched to the wall, the milestone block and a
                    // wall cap, which is recorded to connect later.
                    if (mile) {
                        set(level, p, x, g - 1, z, wall(st) == class_2246.field_10630
                            ? class_2246.field_9979.method_9564()
                            : wall(st) == class_2246.field_10413
                                ? class_2246.field_10344.method_9564()
                                : class_2246.field_10445.method_9564());
                        set(level, p, x, g, z, milestone(st).method_9564());
                        set(level, p, x, g + 1, z, wall(st).method_9564());
                        joins.add(new class_2338(x, g + 1, z));
                    } else {
                        // a wall base, a fence post and a lantern on top
                        set(level, p, x, g, z, wall(st).method_9564());
                        joins.add(new class_2338(x, g, z));
                        // Gate posts stand one fence taller than lamps: three fences instead of
                        // two.
                        int top = g + (gate ? 3 : 2);
                        for (int y = g + 1; y <= top; y++) set(level, p, x, y, z, fence(st).method_9564());
                        set(level, p, x, top + 1, z, class_2246.field_16541.method_9564()
                            .method_11657(class_3749.field_16545, false));
                    }
                }
            }
        }
    }

    /** A rest stop beside the road: (x, z) is the middle of its front edge, {@code along} runs
     *  with the road and {@code out} points away from it. u runs -3..3 along, v 0..3 outward. */
    private record Rest(int x, int z, class_2350 along, class_2350 out) {
        /**
         * Converts rest coordinates to world x: u steps along the road, v away from it, from the
         * front edge's middle.
         */
        int cx(int u, int v) { return x + along.method_10148() * u + out.method_10148() * v; }
        int cz(int u, int v) { return z + along.method_10165() * u + out.method_10165() * v; }
        /** The chunk holding the whole rest, or null when it straddles a chunk border. */
        class_1923 chunk() {
            // The footprint's corners are (-3, 0) and (3, 3); if both map to one chunk so does the
            // rest. Example: x from 30 to 36 gives chunks 1 and 2, so null.
            int x0 = Math.min(cx(-3, 0), cx(3, 3)), x1 = Math.max(cx(-3, 0), cx(3, 3));
            int z0 = Math.min(cz(-3, 0), cz(3, 3)), z1 = Math.max(cz(-3, 0), cz(3, 3));
            return x0 >> 4 == x1 >> 4 && z0 >> 4 == z1 >> 4 ? new class_1923(x0 >> 4, z0 >> 4) : null;
        }
    }

    /**
     * The loot table placed in each rest stop's barrel.
     */
    private static final class_5321<class_52> REST_LOOT = class_5321.method_29179(class_7924.field_50079,
            VaskarRoads.id("chests/rest_stop"));

    /** Where rest stops may stand on these edges, found without the world. */
    static List<class_2338> restSpots(List<Roads.Edge> edges, long seed) {
        // Reads only the edges, not the world: marks every 256 steps from 128 to 64 before the
        // end, each searched like in rests.
        List<class_2338> out = new ArrayList<>();
        for (Roads.Edge e : edges) for (int k0 = 128; k0 < e.n - 64; k0 += 256) {
            // the nearest step to the mark whose rest fits in one chunk
            int found = 0; // 0 searching, 1 found
            // Tries offsets 0, ±3, ±6 up to ±24; 0 is tried twice with no effect. The first step
            // whose rest fits in one chunk is taken, whatever the checks below say.
            for (int d = 0; d <= 24 && found == 0; d += 3) for (int s : new int[] { d, -d }) {
                int q = k0 + s;
                if (q < 1 || q >= e.n - 1) continue;
                Rest c = rest(e, q, seed);
                if (c == null || c.chunk() == null) continue;
                // The same edge conditions that rests checks: not a trail, live, normal mode, 100
                // or more from a place and not soft.
                if (!e.trail && e.live[q] && e.mode[q] == Roads.NORMAL && e.toPlace[q] >= 100f && !e.soft[q])
                    out.add(new class_2338(c.x(), Math.round(e.s[q]), c.z()));
                // found stops the outer search even when the spot failed the edge conditions,
                // matching how rests gives up on that mark.
                found = 1;
                break;
            }
        }
        return out;
    }

    /** The rest beside step k of the edge, on a side chosen by the seed; null at the ends or
     *  where the road has no direction. */
    private static Rest rest(Roads.Edge e, int k, long seed) {
        // Ends have only one neighbour, so no tangent; they give null.
        if (k < 1 || k >= e.n - 1) return null;
        float tx = e.x[k + 1] - e.x[k - 1], tz = e.z[k + 1] - e.z[k - 1];
        if (tx == 0 && tz == 0) return null;
        // The nearest block direction to the tangent becomes along.
        class_2350 along = class_2350.method_10147(tx, 0, tz);
        // The side is one of along's two turns, chosen by a hash of k and the edge's first point,
        // so it stays the same each time this step is examined.
        class_2350 out = Roads.hash(seed, k, Math.round(e.x[0] * 31 + e.z[0]), 79) % 2 == 0
            ? along.method_10170() : along.method_10160();
        // The front edge lies the rounded half-width plus 3 from the centre step: hw 2.4 gives 5
        // blocks.
        int off = Math.round(e.hw[k]) + 3;
        return new Rest((int) Math.floor(e.x[k]) + out.method_10148() * off,
            (int) Math.floor(e.z[k]) + out.method_10165() * off, along, out);
    }

    private static void rests(class_5281 level, long seed, class_1923 cp,
                              List<Roads.Edge> edges, List<Roads.Node> nodes) {
        class_2338.class_2339 p = new class_2338.class_2339();
        for (Roads.Edge e : edges) {
            // Same search as restSpots: the first fitting step per mark, then the checks; a mark
            // is skipped when its rest isn't in this chunk.
            for (int k0 = 128; k0 < e.n - 64; k0 += 256) {
                // the nearest step to the mark whose rest fits in one chunk
                Rest r = null;
                int k = -1;
                for (int d = 0; d <= 24 && r == null; d += 3) for (int s : new int[] { d, -d }) {
                    int q = k0 + s;
                    if (q < 1 || q >= e.n - 1) continue;
                    Rest c = rest(e, q, seed);
                    if (c != null && c.chunk() != null) { r = c; k = q; break; }
                }
                if (r == null || !r.chunk().equals(cp) || e.trail || !e.live[k]
                        || e.mode[k] != Roads.NORMAL || e.toPlace[k] < 100f || e.soft[k]) continue;
                // The road's rounded surface height is the reference for the site's level.
                int road = Math.round(e.s[k]);
                // the site must be reasonably flat: probe the footprint ground
                int[] gs = new int[28];
                // The 28 samples cover u -3..3 outer by v 0..3 inner.
                int gi = 0;
                for (int u = -3; u <= 3; u++) for (int v = 0; v <= 3; v++)
                    gs[gi++] = groundAt(level, p, r.cx(u, v), r.cz(u, v), road + 8);
                // the site's level is the median ground height
                int[] sorted = gs.clone();
                // With 28 values the median is index 14, the upper middle; the yard is built at
                // that height.
                Arrays.sort(sorted);
                int y = sorted[sorted.length / 2];
                // The site must lie within 3 blocks of the road surface.
                boolean ok = Math.abs(y - road) <= 3;
                gi = 0;
                // gi advances in the same order as the first loop, so each sample lines up with
                // its column.
                for (int u = -3; u <= 3 && ok; u++) for (int v = 0; v <= 3 && ok; v++, gi++) {
                    int x = r.cx(u, v), z = r.cz(u, v);
                    Hit h = nearest(edges, x + 0.5f, z + 0.5f, 0f);
                    int g = gs[gi];
                    class_2680 under = level.method_8320(p.method_10103(x, g - 1, z));
                    // Every cell must be off the road, outside grounds widened by two, within 2 of
                    // the median, dry, on earth, logs or leaves, and clear of placed blocks for
                    // four blocks.
                    ok = (h == null || h.inside() > 0.6f) && !inPlace(nodes, x, z, -2)
                        && Math.abs(g - y) <= 2
                        && !level.method_8316(p.method_10103(x, g, z)).method_15767(class_3486.field_15517)
                        && (earthy(under) || under.method_26164(class_3481.field_15475)
                            || under.method_26164(class_3481.field_15503))
                        && untouched(level, p, x, z, g, g + 3);
                }
                if (!ok) continue;
                Roads.Style st = e.style[k];
                // wood(st) has no kit branch, so kit styles use the default wood.
                Wood w = wood(st);
                // the yard, levelled and cleared
                for (int u = -3; u <= 3; u++) for (int v = 0; v <= 3; v++) {
                    int x = r.cx(u, v), z = r.cz(u, v);
                    // Edge cells skip when roll < 5, giving a ragged outline; the front edge v 0
                    // is full except at its ends.
                    boolean edge = Math.abs(u) == 3 || v == 3;
                    int roll = Roads.hash(seed, x, z, 83) % 10;
                    if (edge && roll < 5) continue; // a ragged edge
                    // The yard block by style; others use roll 0 to 2, 3, then the rest.
                    class_2248 yard = st == Roads.Style.DESERT
                        ? (roll < 4 ? class_2246.field_10467 : class_2246.field_9979)
                        : st == Roads.Style.BADLANDS ? class_2246.field_10344
                        : roll < 3 ? class_2246.field_10253 : roll < 4 ? class_2246.field_10255 : class_2246.field_10194;
                    set(level, p, x, y - 1, z, yard.method_9564());
                    // Fill under the yard closes gaps left by a yard raised above the ground.
                    fill(level, p, x, z, y - 2, st);
                    for (int yy = y; yy < y + 4; yy++) {
                        class_2680 s = level.method_8320(p.method_10103(x, yy, z));
                        // Clears four blocks above the yard of plants, earth, logs and leaves;
                        // other blocks stay.
                        if (!s.method_26215() && (s.method_45474() || earthy(s)
                                || s.method_26164(class_3481.field_15475)
                                || s.method_26164(class_3481.field_15503)))
                            set(level, p, x, yy, z, air());
                    }
                    // and any trunk rising above it
                    for (int yy = y + 4; yy < y + 36
                            && level.method_8320(p.method_10103(x, yy, z)).method_26164(class_3481.field_15475);
                            yy++) set(level, p, x, yy, z, air());
                }
                // Two benches side by side at v 2, facing out from the road.
                for (int u = -2; u <= -1; u++) // the benches
                    set(level, p, r.cx(u, 2), y, r.cz(u, 2), w.stairs().method_9564()
                        .method_11657(class_2510.field_11571, r.out()));
                set(level, p, r.cx(1, 2), y, r.cz(1, 2), class_2246.field_17350.method_9564()
                    .method_11657(class_3922.field_17352, false)); // an unlit campfire
                // Four blocks on the four sides of the campfire's column, one below it.
                for (int[] o : new int[][] { { 0, 2 }, { 2, 2 }, { 1, 1 }, { 1, 3 } }) // stones around it
                    set(level, p, r.cx(o[0], o[1]), y - 1, r.cz(o[0], o[1]), class_2246.field_10445.method_9564());
                set(level, p, r.cx(3, 1), y, r.cz(3, 1), class_2246.field_27097.method_9564()
                    .method_11657(class_5556.field_27206, 3)); // a full cauldron
                // the hitching post with a lantern on top
                set(level, p, r.cx(-3, 1), y, r.cz(-3, 1), w.fence().method_9564());
                set(level, p, r.cx(-3, 1), y + 1, r.cz(-3, 1), w.fence().method_9564());
                set(level, p, r.cx(-3, 1), y + 2, r.cz(-3, 1), class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, false));
                // a barrel with the rest-stop loot
                set(level, p, r.cx(3, 3), y, r.cz(3, 3), class_2246.field_16328.method_9564()
                    .method_11657(class_3708.field_16320, class_2350.field_11036));
                // The loot table and a hashed seed are set only when the block entity exists
                // there.
                if (level.method_8321(p.method_10103(r.cx(3, 3), y, r.cz(3, 3))) instanceof class_2621 box) {
                    // The loot seed comes from the rest's position, so the same world yields the
                    // same loot.
                    box.method_54867(REST_LOOT, Roads.hash(seed, r.x(), r.z(), 91));
                }
                // The block at (2, 3) is field_10359 or the wood's log by a hash.
                class_2248 left = Roads.hash(seed, r.x(), r.z(), 89) % 2 == 0
                    ? class_2246.field_10359 : w.log();
                set(level, p, r.cx(2, 3), y, r.cz(2, 3), left.method_9564());
                // half of the stops have a horse tied to the post
                if (Roads.hash(seed, r.x(), r.z(), 93) % 2 == 0) horse(level, new class_2338(r.cx(-3, 1), y + 1, r.cz(-3, 1)),
                    r.cx(-2, 0) + 0.5, y, r.cz(-2, 0) + 0.5, r.along().method_10144());
            }
        }
    }

    /** A tame, saddled horse leashed to the post. */
    private static void horse(class_5281 level, class_2338 post, double x, double y, double z, float yaw) {
        // A null entity leaves the rest stop without a horse.
        class_1498 horse = class_1299.field_6139.method_5883(level.method_8410(), class_3730.field_16474);
        if (horse == null) return;
        horse.method_5808(x, y, z, yaw, 0);
        // Spawn finalisation uses the post's local difficulty.
        horse.method_5943(level, level.method_8404(post), class_3730.field_16474, null);
        horse.method_6766(true); // tamed
        horse.method_5673(class_1304.field_55946, new class_1799(class_1802.field_8175));
        horse.method_5971();
        // the leash is written into the saved data, pointing at the post
        class_11362 out = class_11362.method_71459(class_8942.field_60348, level.method_30349());
        horse.method_5647(out);
        class_2487 tag = out.method_71475();
        tag.method_10566("leash", new class_2495(new int[] { post.method_10263(), post.method_10264(), post.method_10260() }));
        horse.method_5651(class_11352.method_71417(class_8942.field_60348, level.method_30349(), tag));
        // Added to the level after loading, so it enters with the leash data already set.
        level.method_30771(horse);
    }

    /**
     * Blocks for rest stops and wells: stairs for benches, fence for posts, log for the side
     * block; slab() finds the matching roof slab.
     */
    private record Wood(class_2248 stairs, class_2248 fence, class_2248 log) {}

    private static Wood wood(Roads.Style st) {
        // FOREST, SNOW and STONE share one wood, SWAMP and JUNGLE get their own, SAVANNA, DESERT
        // and BADLANDS share another, and every other style the last.
        return (st == Roads.Style.FOREST || st == Roads.Style.SNOW || st == Roads.Style.STONE)
            ? new Wood(class_2246.field_10569, class_2246.field_10020, class_2246.field_10037)
            : st == Roads.Style.SWAMP ? new Wood(class_2246.field_37561, class_2246.field_37565, class_2246.field_37545)
            : st == Roads.Style.JUNGLE ? new Wood(class_2246.field_10122, class_2246.field_10319, class_2246.field_10306)
            : (st == Roads.Style.SAVANNA || st == Roads.Style.DESERT || st == Roads.Style.BADLANDS)
                ? new Wood(class_2246.field_10256, class_2246.field_10144, class_2246.field_10533)
                : new Wood(class_2246.field_10563, class_2246.field_10620, class_2246.field_10431);
    }

    /** A well near a junction of three or more roads outside settlements, in the chunk that holds it. */
    private static void well(class_5281 level, Roads.Net net, class_1923 cp, Roads.Node n,
                             List<class_2338> joins) {
        // Nodes with grounds get no well.
        if (n.avoid() > 0) return;
        List<Roads.Edge> roads = new ArrayList<>();
        // Only incident edges that the net returns and that really end at this node are counted.
        for (int[] c : net.incident(n.i(), n.j())) {
            Roads.Edge e = net.edge(c[0], c[1], c[2]);
            if (e != null && e.endAt(n) >= 0) roads.add(e);
        }
        // At least three roads must meet.
        if (roads.size() < 3) return;
        // keep clear of the signpost
        int[] post = postSpot(net, n, roads);
        // postSpot starts at the same hash % 16, so the well's search starts eight steps, half a
        // turn, from where the signpost's starts.
        int start = Roads.hash(net.seed, n.i(), n.j(), 61) % 16 + 8;
        int px = 0, pz = 0;
        boolean found = false;
        // Radii 6 to 14, sixteen angles each 22.5 degrees apart; r 6 at angle 0 gives (x + 6, z).
        for (int r = 6; r <= 14 && !found; r++) for (int a = 0; a < 16 && !found; a++) {
            double ang = (start + a) * Math.PI / 8;
            px = n.x() + (int) Math.round(Math.cos(ang) * r);
            pz = n.z() + (int) Math.round(Math.sin(ang) * r);
            // The 3x3 footprint must fit in one chunk.
            if ((px - 1) >> 4 != (px + 1) >> 4 || (pz - 1) >> 4 != (pz + 1) >> 4) continue; // within one chunk
            // A well within Manhattan distance 6 of the signpost spot is rejected.
            if (post != null && Math.abs(px - post[0]) + Math.abs(pz - post[1]) < 6) continue;
            Hit h = nearest(roads, px + 0.5f, pz + 0.5f, 4f);
            // At least 3.2 beyond every road's edge, or no road within reach.
            found = h == null || h.inside() >= 3.2f; // not on the road
        }
        // Only the chunk holding the well builds it; others return here.
        if (!found || (px >> 4) != cp.field_9181 || (pz >> 4) != cp.field_9180) return;
        class_2338.class_2339 p = new class_2338.class_2339();
        // Ground is sought from 12 above the node's recorded ground.
        int g = groundAt(level, p, px, pz, n.ground() + 12);
        // the 3x3 site must be level, dry, natural ground
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            // Each cell's ground must be within 2 of the centre's, dry and earthy, with clear
            // space up to g + 4.
            int gg = groundAt(level, p, px + dx, pz + dz, g + 4);
            if (Math.abs(gg - g) > 2
                    || level.method_8316(p.method_10103(px + dx, gg, pz + dz))
                        .method_15767(class_3486.field_15517)
                    || !earthy(level.method_8320(p.method_10103(px + dx, gg - 1, pz + dz)))
                    || !untouched(level, p, px + dx, pz + dz, gg, g + 4)) return;
        }
        // The style comes from the biome at the well, not from any road's style.
        Roads.Style st = Roads.style(net.biome(px, g, pz));
        Wood w = wood(st);
        // Desert and badlands wells use a different pair of ring blocks.
        boolean sand = st == Roads.Style.DESERT || st == Roads.Style.BADLANDS;
        class_2680 ring = (sand ? class_2246.field_10361 : class_2246.field_10445).method_9564();
        class_2680 mossy = (sand ? class_2246.field_10467 : class_2246.field_9989).method_9564();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            int x = px + dx, z = pz + dz;
            // a footing down to the ground, then clear space above
            for (int y = g - 1; y >= g - 4; y--) {
                // The footing fills at most four blocks downward, stopping at ground.
                class_2680 under = level.method_8320(p.method_10103(x, y, z));
                if (ground(under)) break;
                set(level, p, x, y, z, ring);
            }
            // Five blocks of air over each cell remove terrain inside the well's frame.
            for (int y = g; y <= g + 4; y++) set(level, p, x, y, z, air());
            // The centre holds water at g - 1 on a ring block; outer cells carry the rim at g and
            // the roof at g + 3.
            if (dx == 0 && dz == 0) {
                // the water, on a stone bed
                set(level, p, x, g - 1, z, class_2246.field_10382.method_9564());
                set(level, p, x, g - 2, z, ring);
            } else {
                // the rim, posts at the corners and the roof
                set(level, p, x, g - 1, z, ring);
                set(level, p, x, g, z, Roads.hash(net.seed, x, z, 101) % 3 == 0 ? mossy : ring);
                // Corner cells carry two fences, recorded so they connect to each other.
                if (dx != 0 && dz != 0) {
                    set(level, p, x, g + 1, z, w.fence().method_9564());
                    set(level, p, x, g + 2, z, w.fence().method_9564());
                    joins.add(new class_2338(x, g + 1, z));
                    joins.add(new class_2338(x, g + 2, z));
                }
                set(level, p, x, g + 3, z, slab(w).method_9564());
            }
        }
        // a lantern hanging from a chain under the roof
        set(level, p, px, g + 3, pz, slab(w).method_9564());
        set(level, p, px, g + 2, pz, class_2246.field_23985.method_9564());
        set(level, p, px, g + 1, pz, class_2246.field_16541.method_9564()
            .method_11657(class_3749.field_16545, true));
    }

    /** The first spot around the node, 4 to 10 blocks out, that is off the roads. */
    private static int[] postSpot(Roads.Net net, Roads.Node n, List<Roads.Edge> roads) {
        // Deterministic from the seed and node, so signpost and well compute the same spot.
        int start = Roads.hash(net.seed, n.i(), n.j(), 61) % 16;
        // Radii 4 to 10 at sixteen angles; the first spot 1.6 beyond every road's edge wins, and
        // null when none qualifies.
        for (int r = 4; r <= 10; r++) for (int a = 0; a < 16; a++) {
            double ang = (start + a) * Math.PI / 8;
            int px = n.x() + (int) Math.round(Math.cos(ang) * r);
            int pz = n.z() + (int) Math.round(Math.sin(ang) * r);
            Hit h = nearest(roads, px + 0.5f, pz + 0.5f, 4f);
            if (h == null || h.inside() >= 1.6f) return new int[] { px, pz };
        }
        return null;
    }

    /** The slab matching a wood's stairs. */
    private static class_2248 slab(Wood w) {
        // Maps each wood's stairs to its slab; the default wood's stairs fall through to the last
        // slab.
        class_2248 s = w.stairs();
        return s == class_2246.field_10569 ? class_2246.field_10071
            : s == class_2246.field_37561 ? class_2246.field_37564
            : s == class_2246.field_10122 ? class_2246.field_10617
            : s == class_2246.field_10256 ? class_2246.field_10031
            : class_2246.field_10119;
    }

    /** Signpost: a post with a sign for each road to a settlement, and for highways. */
    private static void signpost(class_5281 level, Roads.Net net, class_1923 cp, Roads.Node n,
                                 List<class_2338> joins) {
        // Nodes with grounds get no signpost.
        if (n.avoid() > 0) return;
        List<Roads.Edge> roads = new ArrayList<>();
        for (int[] c : net.incident(n.i(), n.j())) {
            Roads.Edge e = net.edge(c[0], c[1], c[2]);
            if (e != null && e.endAt(n) >= 0) roads.add(e);
        }
        // Needs two or more incident roads.
        if (roads.size() < 2) return; // a straight line gives no choice to announce
        List<Roads.Edge> signed = new ArrayList<>(); // settlements first, then highways
        // Settled destinations are signed first, then highways to unsettled nodes.
        for (Roads.Edge e : roads) if (other(e, n).settled()) signed.add(e);
        for (Roads.Edge e : roads) if (!other(e, n).settled() && e.highway) signed.add(e);
        if (signed.isEmpty()) return;
        // a plain highway bend gets no post
        if (roads.size() < 3 && signed.size() == roads.size()
                && signed.stream().allMatch(e -> e.highway)) return;
        // A null spot means no post.
        int[] spot = postSpot(net, n, roads);
        boolean found = spot != null;
        int px = found ? spot[0] : 0, pz = found ? spot[1] : 0;
        // Only the chunk holding the post builds it.
        if (!found || px < cp.method_8326() || px > cp.method_8327()
                || pz < cp.method_8328() || pz > cp.method_8329()) return;
        class_2338.class_2339 p = new class_2338.class_2339();
        int g = groundAt(level, p, px, pz, n.ground() + 12);
        // The post's column must be dry and hold only natural matter for six blocks.
        if (level.method_8316(p.method_10103(px, g, pz)).method_15767(class_3486.field_15517)
                || !untouched(level, p, px, pz, g, g + 5)) return;
        // a patch of cobble around the post
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            int gx = px + dx, gz = pz + dz;
            int gg = groundAt(level, p, gx, gz, g + 3);
            // Cells off by more than a block or not earthy are left as they are.
            if (Math.abs(gg - g) > 1 || !earthy(level.method_8320(p.method_10103(gx, gg - 1, gz)))) continue;
            class_2248 b = Roads.hash(net.seed, gx, gz, 71) % 3 == 0 ? class_2246.field_9989
                : class_2246.field_10445;
            set(level, p, gx, gg - 1, gz, b.method_9564());
            class_2680 over = level.method_8320(p.method_10103(gx, gg, gz));
            if (!over.method_26215() && over.method_45474() && over.method_26227().method_15769())
                set(level, p, gx, gg, gz, air());
        }
        set(level, p, px, g, pz, class_2246.field_10056.method_9564()); // plinth
        // Three post blocks from g + 1 to g + 3, capped at g + 4; the signs hang on its sides.
        for (int y = g + 1; y <= g + 3; y++) set(level, p, px, y, pz, class_2246.field_10436.method_9564());
        set(level, p, px, g + 4, pz, class_2246.field_9975.method_9564());
        // trapdoor eaves around the cap where there is room
        for (class_2350 f : class_2350.class_2353.field_11062) {
            class_2338 eave = new class_2338(px, g + 4, pz).method_10093(f);
            // Eaves only replace air or replaceable blocks.
            if (!level.method_8320(eave).method_26215() && !level.method_8320(eave).method_45474()) continue;
            level.method_8652(eave, class_2246.field_10323.method_9564()
                .method_11657(class_2533.field_11177, f)
                .method_11657(class_2533.field_11625, class_2760.field_12619)
                .method_11657(class_2533.field_11631, false), 2);
        }
        set(level, p, px, g + 5, pz, class_2246.field_16541.method_9564()
            .method_11657(class_3749.field_16545, false));
        // Counts signs per side of the post; a side holds two at most.
        Map<class_2350, Integer> used = new EnumMap<>(class_2350.class);
        for (Roads.Edge e : signed) {
            int end = e.endAt(n);
            // A point 20 steps into the edge from this end, clamped, gives the road's direction
            // near the node.
            int k = end == 0 ? Math.min(e.n - 1, 20) : Math.max(0, e.n - 21);
            // The nearest block direction to that point.
            class_2350 d = class_2350.method_10147(e.x[k] - n.x(), 0, e.z[k] - n.z());
            // the side of the post facing across the road's direction, the emptier one
            class_2350 f = used.getOrDefault(d.method_10170(), 0) <= used.getOrDefault(d.method_10160(), 0)
                ? d.method_10170() : d.method_10160();
            // The emptier of d's two turns is chosen, the first on ties.
            int slot = used.getOrDefault(f, 0);
            if (slot >= 2) continue; // at most two signs per side
            used.put(f, slot + 1);
            // whether the road leaves to the reader's right
            boolean right = d == f.method_10153().method_10170();
            // Settled ends show their name; others show the two highway lines.
            Roads.Node to = other(e, n);
            class_2561[] name = to.settled()
                ? name(to)
                : new class_2561[] { class_2561.method_43471("road.vaskar_roads.highway.1"), class_2561.method_43471("road.vaskar_roads.highway.2") };
            class_2561 arrow;
            if (to.settled()) {
                // e.n / 10, rounded, times 10, at least 10: n 347 gives 350 and n 3 gives 10.
                int blocks = Math.max(10, Math.round(e.n / 10f) * 10);
                class_2561 dist = class_2561.method_43469("road.vaskar_roads.distance", blocks);
                // The arrow points right or left, with the distance on the side opposite the
                // arrow.
                arrow = right ? class_2561.method_43473().method_10852(dist).method_27693(" \u2192")
                    : class_2561.method_43470("\u2190 ").method_10852(dist);
            } else {
                // Highways show only an arrow.
                arrow = class_2561.method_43470(right ? "\u2192" : "\u2190");
            }
            // a second sign on the same side hangs below the first
            sign(level, new class_2338(px, g + 3 - slot, pz).method_10093(f), f, name[0], name[1], arrow);
        }
    }

    /** 'some_place' reads as 'Some Place'. */
    static String pretty(class_2960 id) {
        // Takes the path after the last '/': "village/desert_small_house" gives "Desert Small
        // House".
        String path = id.method_12832();
        StringBuilder pretty = new StringBuilder();
        for (String w : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            // Double underscores yield empty words, which are skipped.
            if (w.isEmpty()) continue;
            if (!pretty.isEmpty()) pretty.append(' ');
            pretty.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return pretty.toString();
    }

    /** The settlement's name on two lines, falling back to its id made readable. */
    private static class_2561[] name(Roads.Node to) {
        String key = to.nameKey();
        // Line one falls back to the readable id; line two falls back to empty text.
        return new class_2561[] { class_2561.method_48321(key + ".1", pretty(to.id())),
                class_2561.method_48321(key + ".2", "") };
    }

    private static Roads.Node other(Roads.Edge e, Roads.Node n) {
        // Compares by i and j only, so a node equal in those is this end.
        return e.a.i() == n.i() && e.a.j() == n.j() ? e.b : e.a;
    }

    private static void sign(class_5281 level, class_2338 pos, class_2350 facing, class_2561... lines) {
        // Placed first; the text is set through its block entity.
        level.method_8652(pos, class_2246.field_10265.method_9564()
            .method_11657(class_2551.field_11726, facing), 2);
        // No block entity means no text.
        if (!(level.method_8321(pos) instanceof class_2586 be)) return;
        // the front text is written into the sign's saved data
        class_8242 text = new class_8242();
        // At most four lines are written, however many are given.
        for (int i = 0; i < Math.min(4, lines.length); i++) text = text.method_49857(i, lines[i]);
        text = text.method_49867(true);
        class_2487 tag = new class_2487();
        // The text is encoded with NBT ops under "front_text"; a failed encoding leaves it out.
        class_8242.field_43298.encodeStart(class_2509.field_11560, text)
            .result().ifPresent(t -> tag.method_10566("front_text", t));
        tag.method_10556("is_waxed", true); // waxed: players can't edit it
        // The tag is loaded into the block entity.
        be.method_58691(class_11352.method_71417(class_8942.field_60348,
            level.method_30349(), tag));
    }

}
