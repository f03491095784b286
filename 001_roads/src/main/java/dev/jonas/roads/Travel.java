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

import net.minecraft.class_161;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Counts where the player walks: the distance walked on the roads and every
 * land walked, with the advancements to go with it. Everything is kept by the
 * server and follows the player by UUID.
 */
final class Travel {

    /** The place, as far as it is recognisable from the ground. */
    static String kind(class_3218 level, double x, double y, double z) {
        // In the Nether the mode byte decides the kind. A negative mode means no way, and modes 1
        // and 3 both count as a crossing.
        if (level.method_27983() == class_1937.field_25180) {
            byte mode = NetherRoads.under(level, x, y, z);
            if (mode < 0) return null;
            return mode == 3 || mode == 1 ? "nether_crossing" : "nether";
        }
        Roads.Spot s = Roads.under(level, x, y, z);
        if (s == null) return null;
        String dim = level.method_27983().method_29177().toString();
        // Every dimension except the overworld returns its world name before mode or style is
        // looked at. Bridges, tunnels and lands are therefore counted only in the overworld. Any
        // ad_astra dimension counts as "planets", and any unlisted dimension counts as
        // "elsewhere".
        String world = dim.equals("minecraft:the_end") ? "end"
                : dim.equals("aether:the_aether") ? "aether"
                : dim.equals("twilightforest:twilight_forest") ? "twilight"
                : dim.startsWith("ad_astra:") ? "planets"
                : dim.equals("undergarden:undergarden") ? "undergarden"
                : dim.equals("minecraft:overworld") ? null
                : "elsewhere";
        if (world != null) return world;
        if (s.mode() == 1) return "bridge";
        if (s.mode() == 2) return "tunnel";
        // The style's lower-case name becomes the criterion of the every_land advancement.
        return s.style().name().toLowerCase(Locale.ROOT);
    }

    /** One player's meter. */
    record Log(double walked, Set<String> seen) {
    }

    /** The server's one ledger, saved with the world. */
    static final class Book extends class_18 {

        /**
         * Only read and changed on the server thread; count is always run from there.
         */
        final Map<UUID, Log> logs = new HashMap<>();

        static Book load(class_2487 tag) {
            var book = new Book();
            for (String key : tag.method_10541()) {
                class_2487 sub = tag.method_10562(key);
                var seen = new HashSet<String>();
                // Only string entries of the list are read.
                for (class_2520 element : sub.method_10554("seen", 8)) {
                    seen.add(element.method_10714());
                }
                // Only the UUID parse is guarded, and a bad key drops that player's whole entry.
                try {
                    book.logs.put(UUID.fromString(key),
                            new Log(sub.method_10574("walked"), seen));
                } catch (IllegalArgumentException oops) {
                    // A key that is no UUID: skipped.
                }
            }
            return book;
        }

        @Override
        public class_2487 method_75(class_2487 tag) {
            logs.forEach((id, log) -> {
                var t = new class_2487();
                t.method_10549("walked", log.walked());
                var seen = new class_2499();
                // Sorted so the same set is saved in the same order every time.
                log.seen().stream().sorted().forEach(s -> seen.add(class_2519.method_23256(s)));
                t.method_10566("seen", seen);
                tag.method_10566(id.toString(), t);
            });
            return tag;
        }

        static Book of(class_3222 player) {
            // Kept in the overworld's data storage, so there is one ledger for every dimension.
            return player.field_13995.method_30002().method_17983().method_17924(
                    Book::load, Book::new, "vaskar_roads_travel");
        }
    }

    /**
     * Each pair is a distance in blocks and an index into MILE_IDS, so the two arrays must stay in
     * step: 1,000 goes to journeyman and 100,000 to roadwarden.
     */
    private static final int[][] MILES = {{1_000, 0}, {10_000, 1}, {100_000, 2}};
    private static final String[] MILE_IDS = {"road/journeyman", "road/wayfarer", "road/roadwarden"};

    /** Where each player was, to count the next stretch from. */
    private static final Map<UUID, double[]> LAST = new ConcurrentHashMap<>();
    /** Players with a search out, so each has no more than one at a time. */
    private static final Set<UUID> BUSY = ConcurrentHashMap.newKeySet();
    /** Where the places are looked for: off the server thread, one by one. */
    private static final ExecutorService LOOK =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "Vaskars Roads travel");
                t.setDaemon(true);
                return t;
            });

    static void tick(class_3222 player) {
        // Only one call in twenty goes on to look.
        if (player.field_6012 % 20 != 0) return;
        look(player);
    }

    /** Measures the stretch walked since the last look and finds where the
     *  player stands. The looking happens off the server thread, so the
     *  server never waits on it; the result is counted back on the server
     *  thread. */
    private static void look(class_3222 player) {
        // While a search is still out, the whole look is skipped and LAST is not moved. The next
        // look therefore measures the longer stretch instead of losing it, unless that stretch is
        // over 40.
        if (player.method_7325() || !BUSY.add(player.method_5667())) return;
        class_3218 level = player.method_51469();
        double x = player.method_23317(), y = player.method_23318(), z = player.method_23321();
        // The third element is the hash of the dimension id; a change of dimension is detected by
        // comparing it.
        double[] last = LAST.put(player.method_5667(),
                new double[]{x, z, level.method_27983().method_29177().hashCode()});
        double moved = 0;
        if (last != null && last[2] == level.method_27983().method_29177().hashCode()) {
            // Only horizontal distance is counted: a move of 3 and 4 blocks counts as 5, whatever
            // the climb.
            moved = Math.sqrt((x - last[0]) * (x - last[0]) + (z - last[1]) * (z - last[1]));
            if (moved > 40) moved = 0;  // teleports are not walks
        }
        // Standing, or riding something that stands. A stretch taken in the air is found as no
        // road, so it is never counted.
        boolean grounded = player.method_24828()
                || player.method_5854() != null && player.method_5854().method_24828();
        // Effectively final copies for the lambdas.
        double walked = moved;
        LOOK.execute(() -> {
            String kind = null;
            try {
                kind = grounded ? kind(level, x, y, z) : null;
            } catch (RuntimeException oops) {
                // A failed search counts as no road.
            }
            String found = kind;
            // Back to the server thread, which owns the data and the
            // advancements.
            level.method_8503().execute(() -> {
                // Freed before the early return, so a search that found nothing still lets the
                // next one start.
                BUSY.remove(player.method_5667());
                if (found == null || player.method_31481()) return;
                // Distance counts only when a road was found under the player.
                count(player, found, walked);
            });
        });
    }

    private static void count(class_3222 player, String kind, double moved) {
        Book book = Book.of(player);
        // Logs are immutable and the default set is Set.of, so the set is copied and a new Log is
        // stored.
        Log log = book.logs.getOrDefault(player.method_5667(),
                new Log(0, Set.of()));
        Set<String> seen = new HashSet<>(log.seen());
        boolean fresh = seen.add(kind);
        Log now = new Log(log.walked() + moved, seen);
        book.logs.put(player.method_5667(), now);
        // Marks the ledger so it is written with the world.
        book.method_80();

        award(player, "road/root", "walked");
        if (fresh) {
            String suffix = switch (kind) {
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
                // Every style name falls here; its criterion is the style name itself.
                default -> "every_land";
            };
            award(player, "road/" + suffix, kind);
        }
        // All thresholds are checked each time; award does nothing for one already done.
        for (int[] mile : MILES) {
            if (now.walked() >= mile[0]) award(player, MILE_IDS[mile[1]], "walked");
        }
    }

    private static void award(class_3222 player, String path, String criterion) {
        class_161 advancement = player.field_13995.method_3851().method_12896(VaskarRoads.id(path));
        // A missing advancement or criterion is skipped silently, so data packs can remove them.
        if (advancement == null || !advancement.method_682().containsKey(criterion)) return;
        if (!player.method_14236().method_12882(advancement).method_740()) {
            player.method_14236().method_12878(advancement, criterion);
        }
    }

    private Travel() {
    }
}
