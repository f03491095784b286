package dev.jonas.roads;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.class_8779;

/**
 * Which ways a player has gone, remembered server-wide and rewarded with advancements: a first
 * step, a first stretch of each land's roads, a bridge, a tunnel, and a thousand, ten thousand and
 * a hundred thousand blocks walked.
 *
 * <p>The ground under each player is looked at once a second, on a thread of its own.
 */
final class Travel {
    private Travel() {
    }

    /** A player's log: how far they have gone at all and the kinds of road they have been on. */
    record Log(double walked, Set<String> seen) {
    }

    /**
     * Per-player logs keyed by UUID, saved as one compound entry per player under the UUID's
     * string form.
     */
    static final class Book extends class_18 {
        final Map<UUID, Log> logs = new HashMap<>();

        static Book load(class_2487 tag, class_7225.class_7874 reg) {
            Book book = new Book();
            for (String k : tag.method_10541()) {
                class_2487 t = tag.method_68568(k);
                Set<String> seen = new HashSet<>();
                for (class_2520 s : t.method_68569("seen")) {
                    seen.add(s.method_68658().orElse(""));
                }
                // A key that is not a valid UUID is dropped quietly and the rest of the book still
                // loads.
                try {
                    book.logs.put(UUID.fromString(k), new Log(t.method_68563("walked", 0.0), seen));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return book;
        }

        public class_2487 save(class_2487 tag, class_7225.class_7874 reg) {
            logs.forEach((id, log) -> {
                class_2487 t = new class_2487();
                t.method_10549("walked", log.walked());
                class_2499 seen = new class_2499();
                // Sorted so the saved list comes out in the same order on every save.
                log.seen().stream().sorted().forEach(s -> seen.add(class_2519.method_23256(s)));
                t.method_10566("seen", seen);
                tag.method_10566(id.toString(), t);
            });
            return tag;
        }

        /** This server's book of roads run, kept with the overworld whichever world asks for it. */
        static Book of(class_3222 player) {
            // Always read from the overworld's storage, so a player's log is shared by every
            // dimension.
            return (Book) player.method_51469().method_8503().method_30002().method_17983().method_17924(
                    new class_10741("vaskar_roads_travel", Book::new,
                            class_2487.field_25128.xmap(tag -> load(tag, null), book -> book.save(new class_2487(), null)),
                            class_4284.field_45077));
        }
    }

    /**
     * Pairs of blocks walked and an index into MILE_IDS, smallest first.
     */
    private static final int[][] MILES = {{1_000, 0}, {10_000, 1}, {100_000, 2}};
    private static final String[] MILE_IDS = {"road/journeyman", "road/wayfarer", "road/roadwarden"};

    /** The spot each player stood at the last look, and the dimension: their pace is the walk between looks. */
    private static final Map<UUID, double[]> LAST = new ConcurrentHashMap<>();
    /**
     * Players whose look is still running. Adding a player here caps them at one look at a time,
     * and a busy player skips that second.
     */
    private static final Set<UUID> BUSY = ConcurrentHashMap.newKeySet();
    /**
     * One daemon thread, so looks run one after another and the thread does not hold the JVM open
     * at shutdown.
     */
    private static final ExecutorService LOOK = Executors.newSingleThreadExecutor(runnable -> {
        Thread t = new Thread(runnable, "Vaskars Roads travel");
        t.setDaemon(true);
        return t;
    });

    static void tick(class_3222 player) {
        // once a second
        if (player.field_6012 % 20 != 0) {
            return;
        }
        look(player);
    }

    private static void look(class_3222 player) {
        if (player.method_7325() || !BUSY.add(player.method_5667())) {
            return;
        }
        class_3218 level = player.method_51469();
        double x = player.method_23317(), y = player.method_23318(), z = player.method_23321();
        // The dimension is stored as the hash of its id, so that it fits in the same array. A
        // change of dimension between looks counts as no movement.
        double[] last = LAST.put(player.method_5667(), new double[]{x, z, level.method_27983().method_29177().hashCode()});
        double moved = 0;
        if (last != null && last[2] == level.method_27983().method_29177().hashCode()) {
            moved = Math.sqrt((x - last[0]) * (x - last[0]) + (z - last[1]) * (z - last[1]));
            // more than 40 blocks between two looks is no walk
            if (moved > 40) {
                moved = 0;
            }
        }
        // Position, grounding and distance are all read here, on the server thread, so that the
        // look thread gets only plain values.
        boolean grounded = player.method_24828() || player.method_5854() != null && player.method_5854().method_24828();

        double walked = moved;
        LOOK.execute(() -> {
            String kind = null;
            try {
                // A failure while reading the ground leaves the kind null. Nothing is counted, but
                // the player is still cleared from BUSY.
                kind = grounded ? kind(level, x, y, z) : null;
            } catch (RuntimeException ignored) {
            }
            String found = kind;
            // Back on the server thread for the book and advancements. BUSY is cleared only here,
            // so the next look waits until this one is done.
            level.method_8503().execute(() -> {
                BUSY.remove(player.method_5667());
                // Distance counts only while the player is on a road. Movement off roads is
                // dropped, though LAST has already moved on.
                if (found != null && !player.method_31481()) {
                    count(player, found, walked);
                }
            });
        });
    }

    /**
     * What kind of road is under this spot, if any: the Nether's ways or crossings, the road of
     * another land, a bridge, a tunnel, or its paving.
     */
    static String kind(class_3218 level, double x, double y, double z) {
        if (level.method_27983() == class_1937.field_25180) {
            byte mode = NetherRoads.under(level, x, y, z);
            // A negative mode means there is no way under the spot. Bridges and causeways both count
            // as a crossing.
            if (mode < 0) {
                return null;
            }
            return mode == NetherRoads.CAUSEWAY || mode == NetherRoads.BRIDGE ? "nether_crossing" : "nether";
        }
        Roads.Spot spot = Roads.under(level, x, y, z);
        if (spot == null) {
            return null;
        }
        String dim = level.method_27983().method_29177().toString();
        // Every other land returns its own name before bridges and tunnels are checked. Only the
        // overworld is split by bridge, tunnel and paving style.
        String world = dim.equals("minecraft:the_end") ? "end"
                : dim.equals("aether:the_aether") ? "aether"
                : dim.equals("twilightforest:twilight_forest") ? "twilight"
                : dim.startsWith("ad_astra:") ? "planets"
                : dim.equals("undergarden:undergarden") ? "undergarden"
                : dim.equals("minecraft:overworld") ? null : "elsewhere";
        if (world != null) {
            return world;
        }
        if (spot.mode() == Roads.BRIDGE) {
            return "bridge";
        }
        if (spot.mode() == Roads.TUNNEL) {
            return "tunnel";
        }
        return spot.style().name().toLowerCase(Locale.ROOT);
    }

    /** Counts the player's walking, remembers the kind of road, and grants the advancements. */
    private static void count(class_3222 player, String kind, double moved) {
        Book book = Book.of(player);
        // The default set cannot be changed, so it is copied before the kind is added.
        Log log = book.logs.getOrDefault(player.method_5667(), new Log(0, Set.of()));
        Set<String> seen = new HashSet<>(log.seen());
        boolean fresh = seen.add(kind);
        Log now = new Log(log.walked() + moved, seen);
        book.logs.put(player.method_5667(), now);
        // The log is replaced in the map, and the book is flagged here so that the change gets
        // saved.
        book.method_80();

        // This runs on every counted look. award() skips the advancement once it is done.
        award(player, "road/root", "walked");
        if (fresh) {
            String tab = switch (kind) {
                case "nether" -> "nether";
                case "nether_crossing" -> "lava_sea";
                case "end" -> "end";
                case "aether" -> "aether";
                case "twilight" -> "twilight";
                case "planets" -> "planets";
                case "undergarden" -> "undergarden";
                case "elsewhere" -> "elsewhere";
                case "bridge" -> "bridge";
                case "tunnel" -> "tunnel";
                // All paving styles share one tab. Their criterion is the style's own name, so
                // that advancement needs one criterion per style.
                default -> "every_land";
            };
            award(player, "road/" + tab, kind);
        }
        // Every milestone already reached is checked again each time; the ones already done are
        // skipped in award().
        for (int[] m : MILES) {
            if (now.walked() >= m[0]) {
                award(player, MILE_IDS[m[1]], "walked");
            }
        }
    }

    private static void award(class_3222 player, String path, String criterion) {
        class_8779 advancement = player.method_51469().method_8503().method_3851().method_12896(VaskarRoads.id(path));
        // No advancement by that id is loaded.
        if (advancement == null) {
            return;
        }
        // a data pack may have replaced the advancement with one lacking this criterion
        if (!advancement.comp_1920().comp_1915().containsKey(criterion)) {
            return;
        }
        // Only granted while not yet done.
        if (!player.method_14236().method_12882(advancement).method_740()) {
            player.method_14236().method_12878(advancement, criterion);
        }
    }
}
