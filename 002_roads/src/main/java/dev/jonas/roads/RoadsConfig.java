/*
 * Declares the mod's settings as a NeoForge config spec, all in one static initializer that runs
 * once when the class is first used. Each push opens a named section and the matching pop closes
 * it, so values fall into the general, places, network, roads and paving tables in the order they
 * are defined. The public fields are handles to those values. SPEC is built only after every value
 * is defined, and it describes the whole file.
 */
package dev.jonas.roads;

import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Everything Vaskar's Roads is asked about in its config. */
public final class RoadsConfig {
    /**
     * Assigned last in the static block, by b.build(). Any define placed after that call would not
     * be part of this spec.
     */
    public static final ModConfigSpec SPEC;

    // general
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue NETHER;
    public static final ModConfigSpec.IntValue NETHER_REACH;
    /**
     * The validator only checks that each element is a String, so a misspelt dimension id still
     * passes the spec. The "" supplier is the default for a newly added element, not a default
     * entry.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS;
    public static final ModConfigSpec.BooleanValue END, TWILIGHT, AETHER, PLANETS, UNDERGARDEN;

    // places
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CONNECT;
    /**
     * IGNORE and CONNECT take the same id, #tag or pattern strings. Nothing in the spec checks
     * their syntax.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> IGNORE;
    /**
     * Each entry is meant as "id=blocks", but the spec only requires a String. Splitting the entry
     * and reading the number happen wherever RADII is read.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RADII;
    public static final ModConfigSpec.IntValue DEFAULT_RADIUS;
    public static final ModConfigSpec.ConfigValue<String> GRID;

    // network
    public static final ModConfigSpec.IntValue CELL_SIZE, HIGHWAYS, NEIGHBOURS, DIAGONALS, SPURS;
    public static final ModConfigSpec.BooleanValue NOWHERE;

    // roads
    public static final ModConfigSpec.DoubleValue WIDTH, WEAR;
    public static final ModConfigSpec.BooleanValue NARROW_WOODS, TRAILS, OPEN_CANOPY;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NO_BIOMES;
    public static final ModConfigSpec.BooleanValue BRIDGES, TUNNELS, LAMPS, MILESTONES,
            SIGNPOSTS, WELLS, RESTS, KEEP_OUT;

    // paving, per style; an empty list keeps the built-in mix
    @SuppressWarnings("unchecked")
    public static final ModConfigSpec.ConfigValue<List<? extends String>>[] PAVING;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> GRAND_PAVING;

    static {
        // The builder holds the current section path. Every push needs a pop before the next
        // top-level push, or later values nest inside the wrong table.
        var b = new ModConfigSpec.Builder();

        b.push("general");
        ENABLED = b.comment("Lay roads at all.").define("enabled", true);
        // defineListAllowEmpty accepts an empty list as valid, so a player can clear the list
        // instead of having the default restored.
        DIMENSIONS = b.comment(
                "The dimensions that get roads. Any dimension with land on top can be named here (a mod's own",
                "overworld-like world); those below have a switch of their own.")
                .defineListAllowEmpty("dimensions", List.of("minecraft:overworld"), () -> "", o -> o instanceof String);
        END = b.comment("Roads in the End between its cities, of end stone and purpur, on bridges over the void between islands.")
                .define("endRoads", false);
        TWILIGHT = b.comment("Roads in the Twilight Forest (mod) between its towers, hills, mazes and groves.")
                .define("twilightForestRoads", false);
        AETHER = b.comment("Roads in the Aether (mod) between its dungeons, of holystone, on bridges from island to island.")
                .define("aetherRoads", false);
        PLANETS = b.comment(
                "Roads on the planets of Ad Astra (mod) - the Moon, Mars, Venus, Mercury, Glacio - each of its own stone,",
                "between the villages, temples and towers there.")
                .define("adAstraRoads", false);
        UNDERGARDEN = b.comment(
                "Roads in the Undergarden (mod) along the floor of its great cave, of depthrock, between its camps",
                "and ruins.")
                .define("undergardenRoads", false);
        NETHER = b.comment(
                "Ways in the Nether between the structures in #vaskar_roads:nether_connected: causeways and bridges",
                "over the lava sea, tunnels through the rock. Without any such structure there are none.")
                .define("netherWays", true);
        // defineInRange bounds this at 64 to 2000 blocks, with 560 as the default.
        NETHER_REACH = b.comment("How far apart two places of the Nether may be and still be joined, in blocks.")
                .defineInRange("netherReach", 560, 64, 2000);
        b.pop();

        // A comment given just before push is attached to the section itself, not to its first
        // value.
        b.comment(
                "Which structures the roads join. Entries are structure ids, #tags or patterns (\"dungeons_arise:*\", \"*:village_*\"). Besides these lists the tags",
                "#vaskar_roads:connected and #vaskar_roads:ignored do the same, for data packs.")
                .push("places");
        CONNECT = b.comment("Structures the roads come to.").defineListAllowEmpty("connect",
                List.of("#minecraft:village", "*:village_*", "*:*/village_*"), () -> "", o -> o instanceof String);
        IGNORE = b.comment("Structures never joined, whatever a tag or another mod says.")
                .defineListAllowEmpty("ignore", List.of(), () -> "", o -> o instanceof String);
        RADII = b.comment(
                "How far from its middle a structure's own ground reaches, as \"id=blocks\": the road stops",
                "there and a trodden path leads on to the middle.")
                .defineListAllowEmpty("radii", List.of(), () -> "", o -> o instanceof String);
        // Bounded at 0 to 128 blocks, default 24. A structure with no entry in RADII falls back to
        // this.
        DEFAULT_RADIUS = b.comment("The same, for any joined structure not in that list.").defineInRange("defaultRadius", 24, 0, 128);
        GRID = b.comment(
                "A structure set (random_spread) to lay the network on, one place a cell, e.g. \"minecraft:villages\".",
                "Empty: a grid of the network's own (cellSize), or the one another mod asked for.")
                .define("gridStructureSet", "");
        b.pop();

        b.comment("How many roads there are.").push("network");
        // Counted in chunks of 16 blocks. The default 34 gives cells 34 × 16 = 544 blocks wide,
        // and the bounds give 128 to 1536 blocks.
        CELL_SIZE = b.comment(
                "The size of a cell of the network's own grid, in chunks: one node a cell. Smaller is denser.",
                "Ignored where the network is laid on a structure set.")
                .defineInRange("cellSize", 34, 8, 96);
        // The four chance values are whole percents from 0 to 100. At 0 the feature never happens,
        // and at 100 it always does.
        HIGHWAYS = b.comment("Percent of the rows and columns of cells that are highways: roads that run on across the land.")
                .defineInRange("highwayChance", 17, 0, 100);
        NEIGHBOURS = b.comment("Percent chance two places in cells side by side are joined.").defineInRange("neighbourChance", 80, 0, 100);
        DIAGONALS = b.comment("The same for cells corner to corner.").defineInRange("diagonalChance", 30, 0, 100);
        SPURS = b.comment("Percent chance a place next to a highway gets a road to it.").defineInRange("spurChance", 45, 0, 100);
        NOWHERE = b.comment(
                "A place with no other place and no highway near still gets one road, leading nowhere.",
                "Always so on a grid a mod asked for (its places are close together).")
                .define("lonelyRoads", false);
        b.pop();

        b.comment("What the roads look like.").push("roads");
        // A double from 0.5 to 2.0, default 1.0, so roads can be at most halved or doubled in
        // width.
        WIDTH = b.comment("Width of every road, as a factor.").defineInRange("widthScale", 1.0, 0.5, 2.0);
        NARROW_WOODS = b.comment("Roads are narrower in forests and jungles.").define("narrowInWoods", true);
        OPEN_CANOPY = b.comment("Leaves are cleared over the road to the sky, so roads through woods are lit and show on maps.")
                .define("openCanopy", true);
        TRAILS = b.comment(
                "Byways - a spur to a highway, a lone place's way out - are narrow unpaved trails; the roads",
                "between places and the highways stay broad and paved.")
                .define("trails", true);
        // Bounded to the range 0.0 to 1.0, default 0.25.
        WEAR = b.comment("How worn the edges of the roads are in the wild, 0 (kept) to 1: the verge grows over the outer stones.")
                .defineInRange("wear", 0.25, 0.0, 1.0);
        NO_BIOMES = b.comment("Biomes (ids or #tags) no road crosses; the tag #vaskar_roads:no_roads does the same.")
                .defineListAllowEmpty("excludedBiomes", List.of(), () -> "", o -> o instanceof String);
        BRIDGES = b.comment("Bridges over rivers and valleys. Off: a road ends at the water.").define("bridges", true);
        TUNNELS = b.comment("Tunnels through mountains. Off: deep cuttings.").define("tunnels", true);
        LAMPS = b.comment("Lamp posts.").define("lamps", true);
        MILESTONES = b.comment("Milestones in the wild.").define("milestones", true);
        SIGNPOSTS = b.comment("Signposts at crossroads.").define("signposts", true);
        WELLS = b.comment("A roofed well at crossroads of three roads or more.").define("wells", true);
        RESTS = b.comment("Rest areas on the long stretches: a bench, a fire ring, a trough and a post for the horses.")
                .define("restAreas", true);
        KEEP_OUT = b.comment(
                "In chunks that hold a surface structure, build only over bare land and leave what was built standing.")
                .define("keepOutOfStructures", true);
        b.pop();

        b.comment(
                "The paving of each land, as \"block\" or \"block/slab*weight\" (the slab makes the half steps).",
                "Empty: the built-in mix.")
                .push("paving");
        // Defines one list per Roads.Style constant, stored at the constant's ordinal.
        // PAVING[style.ordinal()] therefore always matches the style whose lower-case name is the
        // key. Adding a constant adds a key automatically.
        Roads.Style[] styles = Roads.Style.values();
        // Java forbids creating an array of a generic type, so a raw array is created and cast,
        // which needs the unchecked suppression.
        @SuppressWarnings("unchecked")
        ModConfigSpec.ConfigValue<List<? extends String>>[] paving = new ModConfigSpec.ConfigValue[styles.length];
        for (Roads.Style s : styles) {
            paving[s.ordinal()] = b.defineListAllowEmpty(s.name().toLowerCase(Locale.ROOT), List.of(),
                    () -> "", o -> o instanceof String);
        }
        // The array is filled through a local variable and assigned to the final field once, as a
        // static final field must be.
        PAVING = paving;
        // Defined in the same paving table as the style keys. A style named GRAND would produce a
        // second "grand" key here.
        GRAND_PAVING = b.comment("The roads to a ruler's seat.").defineListAllowEmpty("grand", List.of(), () -> "", o -> o instanceof String);
        b.pop();

        // Called after the last pop, so every section is closed when the spec is built.
        SPEC = b.build();
    }

    /**
     * The class only holds static values, and the private constructor keeps it from being
     * instantiated.
     */
    private RoadsConfig() {
    }
}
