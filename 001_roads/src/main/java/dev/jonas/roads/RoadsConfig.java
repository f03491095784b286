/*
 * Declares the mod's settings as one Forge config spec, built once in the static initializer and
 * exposed through SPEC. Each public field is a handle to one setting. Builder push and pop calls
 * group the settings into the sections general, places, network, roads and paving. The paving
 * section holds one list per Roads.Style constant, indexed by ordinal, plus a separate list for
 * grand roads. Other code reads a setting through its handle, and the handles carry loaded values
 * only once SPEC is registered with Forge and the file has been read.
 */
package dev.jonas.roads;

import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RoadsConfig {

    /**
     * The finished spec is assigned last in the static block, after every section has been popped;
     * registering it is what ties the handles below to a config file.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue NETHER;
    public static final ForgeConfigSpec.IntValue NETHER_REACH;
    /**
     * Dimension ids as plain strings, defaulting to the overworld alone; the End, Twilight Forest,
     * Aether, Ad Astra and Undergarden are switched by their own booleans instead.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS;
    public static final ForgeConfigSpec.BooleanValue END;
    public static final ForgeConfigSpec.BooleanValue TWILIGHT;
    public static final ForgeConfigSpec.BooleanValue AETHER;
    public static final ForgeConfigSpec.BooleanValue PLANETS;
    public static final ForgeConfigSpec.BooleanValue UNDERGARDEN;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CONNECT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> IGNORE;
    /**
     * Entries are raw strings of the form id=blocks; the spec only checks that each entry is a
     * String, so splitting and parsing happen wherever the list is read.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RADII;
    public static final ForgeConfigSpec.IntValue DEFAULT_RADIUS;
    public static final ForgeConfigSpec.ConfigValue<String> GRID;

    public static final ForgeConfigSpec.IntValue CELL_SIZE;
    public static final ForgeConfigSpec.IntValue HIGHWAYS;
    public static final ForgeConfigSpec.IntValue NEIGHBOURS;
    public static final ForgeConfigSpec.IntValue DIAGONALS;
    public static final ForgeConfigSpec.IntValue SPURS;
    public static final ForgeConfigSpec.BooleanValue NOWHERE;

    public static final ForgeConfigSpec.DoubleValue WIDTH;
    public static final ForgeConfigSpec.DoubleValue WEAR;
    public static final ForgeConfigSpec.BooleanValue NARROW_WOODS;
    public static final ForgeConfigSpec.BooleanValue TRAILS;
    public static final ForgeConfigSpec.BooleanValue OPEN_CANOPY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> NO_BIOMES;
    public static final ForgeConfigSpec.BooleanValue BRIDGES;
    public static final ForgeConfigSpec.BooleanValue TUNNELS;
    public static final ForgeConfigSpec.BooleanValue LAMPS;
    public static final ForgeConfigSpec.BooleanValue MILESTONES;
    public static final ForgeConfigSpec.BooleanValue SIGNPOSTS;
    public static final ForgeConfigSpec.BooleanValue WELLS;
    public static final ForgeConfigSpec.BooleanValue RESTS;
    public static final ForgeConfigSpec.BooleanValue KEEP_OUT;

    /**
     * One list per Roads.Style, stored at index style.ordinal(); adding, removing or reordering a
     * style constant changes the array's length and which config key each slot maps to.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>>[] PAVING;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> GRAND_PAVING;

    static {
        // Each comment(...) call attaches to the next define or push; a comment given several
        // strings is written as several comment lines in the file.
        var b = new ForgeConfigSpec.Builder();
        // push opens a section, so the setting below lives at general.enabled; every push must be
        // matched by a pop before build.
        b.push("general");
        ENABLED = b.comment("Lay roads at all.").define("enabled", true);
        // defineListAllowEmpty treats an empty list as valid, and the validator rejects only
        // non-string entries, so a misspelled dimension id still passes here.
        DIMENSIONS = b.comment(
                        "The dimensions that get roads. Any dimension with land on top can be named here (a mod's own",
                        "overworld-like world); those below have a switch of their own.")
                .defineListAllowEmpty(List.of("dimensions"),
                        () -> List.of("minecraft:overworld"), o -> o instanceof String);
        END = b.comment("Roads in the End between its cities, of end stone and purpur, on bridges over "
                + "the void between islands.")
                .define("endRoads", false);
        TWILIGHT = b.comment("Roads in the Twilight Forest (mod) between its towers, hills, mazes and groves.")
                .define("twilightForestRoads", false);
        AETHER = b.comment("Roads in the Aether (mod) between its dungeons, of holystone, on bridges from "
                + "island to island.")
                .define("aetherRoads", false);
        PLANETS = b.comment(
                "Roads on the planets of Ad Astra (mod) - the Moon, Mars, Venus, Mercury, Glacio - each of its "
                + "own stone,",
                "between the villages, temples and towers there.").define("adAstraRoads", false);
        UNDERGARDEN = b.comment(
                "Roads in the Undergarden (mod) along the floor of its great cave, of depthrock, between its "
                + "camps",
                "and ruins.").define("undergardenRoads", false);
        NETHER = b.comment(
                        "Ways in the Nether between the structures in #vaskar_roads:nether_connected: causeways and "
                                + "bridges",
                        "over the lava sea, tunnels through the rock. Without any such structure there are none.")
                .define("netherWays", true);
        // A stored value outside 64..2000 fails the spec's range check on load; the default is
        // 560.
        NETHER_REACH = b.comment("How far apart two places of the Nether may be and still be joined, in blocks.")
                .defineInRange("netherReach", 560, 64, 2000);
        b.pop();

        b.comment(
                "Which structures the roads join. Entries are structure ids, #tags or patterns ("
                        + "\"dungeons_arise:*\", \"*:village_*\"). Besides these lists the tags",
                "#vaskar_roads:connected and #vaskar_roads:ignored do the same, for data packs.")
                .push("places");
        CONNECT = b.comment("Structures the roads come to.").defineListAllowEmpty(List.of("connect"), () -> List.of(
                        "#minecraft:village", "*:village_*", "*:*/village_*"),
                o -> o instanceof String);
        // List::of supplies an empty default, so nothing is ignored until the user lists
        // something.
        IGNORE = b.comment("Structures never joined, whatever a tag or another mod says.").defineListAllowEmpty(
                List.of("ignore"), List::of, o -> o instanceof String);
        RADII = b.comment(
                        "How far from its middle a structure's own ground reaches, as \"id=blocks\": the road stops",
                        "there and a trodden path leads on to the middle.")
                .defineListAllowEmpty(List.of("radii"), List::of, o -> o instanceof String);
        DEFAULT_RADIUS = b.comment("The same, for any joined structure not in that list.")
                .defineInRange("defaultRadius", 24, 0, 128);
        // A single string rather than a list, so at most one structure set can be named.
        GRID = b.comment(
                        "A structure set (random_spread) to lay the network on, one place a cell, e.g. \"minecraft:villages\".",
                        "Empty: a grid of the network's own (cellSize), or the one another mod asked for.")
                .define("gridStructureSet", "");
        b.pop();

        b.comment("How many roads there are.").push("network");
        // Measured in chunks, not blocks: the default 34 is 34 × 16 = 544 blocks per cell side,
        // and the allowed range 8..96 spans 128 to 1536 blocks.
        CELL_SIZE = b.comment("The size of a cell of the network's own grid, in chunks: one node a cell. "
                        + "Smaller is denser.",
                "Ignored where the network is laid on a structure set.").defineInRange("cellSize", 34, 8, 96);
        HIGHWAYS = b.comment("Percent of the rows and columns of cells that are highways: roads that run on "
                + "across the land.").defineInRange("highwayChance", 17, 0, 100);
        NEIGHBOURS = b.comment("Percent chance two places in cells side by side are joined.")
                .defineInRange("neighbourChance", 80, 0, 100);
        DIAGONALS = b.comment("The same for cells corner to corner.").defineInRange("diagonalChance", 30, 0, 100);
        // Like the other chance settings in this section, the value is an integer bounded to
        // 0..100.
        SPURS = b.comment("Percent chance a place next to a highway gets a road to it.").defineInRange("spurChance",
                45, 0, 100);
        NOWHERE = b.comment(
                        "A place with no other place and no highway near still gets one road, leading nowhere.",
                        "Always so on a grid a mod asked for (its places are close together).")
                .define("lonelyRoads", false);
        b.pop();

        b.comment("What the roads look like.").push("roads");
        // A double bounded to 0.5..2.0, with 1.0 as the default; unlike the integer settings,
        // fractional values are kept.
        WIDTH = b.comment("Width of every road, as a factor.").defineInRange("widthScale", 1.0, 0.5, 2.0);
        NARROW_WOODS = b.comment("Roads are narrower in forests and jungles.").define("narrowInWoods", true);
        OPEN_CANOPY = b.comment("Leaves are cleared over the road to the sky, so roads through woods are lit "
                + "and show on maps.").define("openCanopy", true);
        TRAILS = b.comment("Byways - a spur to a highway, a lone place's way out - are narrow unpaved trails; "
                        + "the roads",
                "between places and the highways stay broad and paved.").define("trails", true);
        // Bounded to 0.0..1.0, defaulting to 0.25.
        WEAR = b.comment("How worn the edges of the roads are in the wild, 0 (kept) to 1: the verge grows "
                + "over the outer stones.")
                .defineInRange("wear", 0.25, 0.0, 1.0);
        NO_BIOMES = b.comment("Biomes (ids or #tags) no road crosses; the tag #vaskar_roads:no_roads does "
                        + "the same.")
                .defineListAllowEmpty(List.of("excludedBiomes"), List::of, o -> o instanceof String);
        BRIDGES = b.comment("Bridges over rivers and valleys. Off: a road ends at the water.")
                .define("bridges", true);
        TUNNELS = b.comment("Tunnels through mountains. Off: deep cuttings.").define("tunnels", true);
        LAMPS = b.comment("Lamp posts.").define("lamps", true);
        MILESTONES = b.comment("Milestones in the wild.").define("milestones", true);
        SIGNPOSTS = b.comment("Signposts at crossroads.").define("signposts", true);
        WELLS = b.comment("A roofed well at crossroads of three roads or more.").define("wells", true);
        RESTS = b.comment("Rest areas on the long stretches: a bench, a fire ring, a trough and a post for "
                + "the horses.").define("restAreas", true);
        KEEP_OUT = b.comment("In chunks that hold a surface structure, build only over bare land and leave "
                + "what was built standing.").define("keepOutOfStructures", true);
        b.pop();

        b.comment("The paving of each land, as \"block\" or \"block/slab*weight\" (the slab makes the half "
                + "steps).",
                "Empty: the built-in mix.").push("paving");
        // Java cannot create an array of a parameterised type, so a raw ConfigValue array is made
        // and cast, and the unchecked cast is suppressed.
        @SuppressWarnings("unchecked")
        var paving = (ForgeConfigSpec.ConfigValue<List<? extends String>>[])
                new ForgeConfigSpec.ConfigValue[Roads.Style.values().length];
        // Keys come from the constant names lowered with Locale.ROOT, so they don't change with
        // the system locale; a constant named ABC gets the key paving.abc.
        for (var style : Roads.Style.values()) {
            paving[style.ordinal()] = b.defineListAllowEmpty(
                    List.of(style.name().toLowerCase(Locale.ROOT)), List::of, o -> o instanceof String);
        }
        PAVING = paving;
        // Defined after the per-style loop, so it sits in the same paving section under the key
        // grand and has no slot in PAVING.
        GRAND_PAVING = b.comment("The roads to a ruler's seat.").defineListAllowEmpty(List.of("grand"),
                List::of, o -> o instanceof String);
        b.pop();

        // Built last, once every handle is assigned; Java requires each static final field to be
        // set exactly once in this block, so a new setting needs both a field and a define call
        // here.
        SPEC = b.build();
    }

    /**
     * No instances: the class exists only to hold the static handles and the spec.
     */
    private RoadsConfig() {}

}
