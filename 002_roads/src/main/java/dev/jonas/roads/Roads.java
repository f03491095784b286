package dev.jonas.roads;

import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.PlaceRule;
import dev.jonas.roads.api.RoadsApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2919;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3754;
import net.minecraft.class_4966;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_5820;
import net.minecraft.class_6624;
import net.minecraft.class_6862;
import net.minecraft.class_6871;
import net.minecraft.class_6872;
import net.minecraft.class_6873;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7059;
import net.minecraft.class_7138;
import net.minecraft.class_7869;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * All the road layout. Places sit on a grid of cells, roads join neighbouring nodes. Everything is
 * computed on demand from the seed and the cell index; nothing is written to the save.
 */
@SuppressWarnings("deprecation")
public final class Roads {

  /** The most a road rises or falls per step. */
  static final float SLOPE = .45f;
  /** A curve costing no more than this is taken without trying the others. */
  private static final float GOOD_ENOUGH = 12f;
  /** Distance to a place within which the road blends into it. */
  static final int BLEND = 7;

  private Roads() {}

  static final class_6862<class_3195> CONNECTED = //
      class_6862.method_40092(class_7924.field_41246, VaskarRoads.id("connected"));
  static final class_6862<class_3195> IGNORED = //
      class_6862.method_40092(class_7924.field_41246, VaskarRoads.id("ignored"));
  static final class_6862<class_3195> GRAND = //
      class_6862.method_40092(class_7924.field_41246, VaskarRoads.id("grand"));
  static final class_6862<class_1959> NO_ROADS = //
      class_6862.method_40092(class_7924.field_41236, VaskarRoads.id("no_roads"));

  /** The mode of a road step. */
  static final byte NORMAL = 0, BRIDGE = 1, TUNNEL = 2;

  /** The look of a road, decided by the biome it runs through. */
  public enum Style {
    TEMPERATE, FOREST, DESERT, BADLANDS, SNOW, STONE, SWAMP, JUNGLE, SAVANNA, END, SKY, MOON,
    MARS, VENUS, MERCURY, GLACIO, UNDER
  }

  /** A list of exact ids, id patterns with * and #tags. */
  record Match<T>(Set<class_2960> ids, List<class_6862<T>> tags, List<Pattern> patterns) {
    /**
     * Blank entries are skipped, and entries that do not parse as ids are dropped without a
     * warning. An entry starting with # is always a tag, even with a *.
     */
    static <T> Match<T> of(List<? extends String> entries,
        class_5321<? extends class_2378<T>> reg) {
      Set<class_2960> ids = new HashSet<>();
      List<class_6862<T>> tags = new ArrayList<>();
      List<Pattern> patterns = new ArrayList<>();
      for (String s : entries) {
        String t = s.trim();
        if (t.isEmpty())
          continue;
        if (t.contains("*") && !t.startsWith("#")) {
          StringBuilder re = new StringBuilder();
          // The -1 limit keeps empty parts at either end, so "*village*" splits into "",
          // "village", "" and becomes .*village.* with each part quoted. The whole id must match.
          for (String part : t.split("\\*", -1)) {
            if (!re.isEmpty())
              re.append(".*");
            re.append(Pattern.quote(part));
          }
          patterns.add(Pattern.compile(re.toString()));
          continue;
        }
        class_2960 rl = class_2960.method_12829(t.startsWith("#") ? t.substring(1) : t);
        if (rl == null)
          continue;
        if (t.startsWith("#"))
          tags.add(class_6862.method_40092(reg, rl));
        else
          ids.add(rl);
      }
      return new Match<>(ids, tags, patterns);
    }

    /**
     * A holder without a key can match only through its tags.
     */
    boolean test(class_6880<T> h) {
      class_2960 id = h.method_40230().map(class_5321::method_29177).orElse(null);
      if (id != null && ids.contains(id))
        return true;
      if (id != null)
        for (Pattern p : patterns)
          if (p.matcher(id.toString()).matches())
            return true;
      for (class_6862<T> t : tags)
        if (h.method_40220(t))
          return true;
      return false;
    }
  }

  /** The config values the roads use, read when a net is made. */
  record Settings(int highways, int neighbours, int diagonals, int spurs, boolean nowhere,
      float width, boolean trails, boolean narrowWoods, boolean bridges, boolean tunnels,
      int defaultRadius, Map<class_2960, Integer> radii, Match<class_3195> connect,
      Match<class_3195> ignore, Match<class_1959> noBiomes) {

    static Settings read() {
      Map<class_2960, Integer> radii = new HashMap<>();
      for (String s : RoadsConfig.RADII.get()) {
        // Each entry is id=number, split at the last '='. Entries with no '=' or an id that does
        // not parse are skipped; a bad number is logged and skipped.
        int eq = s.lastIndexOf('=');
        if (eq < 0)
          continue;
        class_2960 rl = class_2960.method_12829(s.substring(0, eq).trim());
        try {
          if (rl != null)
            radii.put(rl, Integer.parseInt(s.substring(eq + 1).trim()));
        } catch (NumberFormatException ignored) {
          VaskarRoads.LOG.warn("radii: not a number in \"{}\"", s);
        }
      }
      return new Settings(//
          RoadsConfig.HIGHWAYS.get(), RoadsConfig.NEIGHBOURS.get(), RoadsConfig.DIAGONALS.get(),
          RoadsConfig.SPURS.get(), RoadsConfig.NOWHERE.get(), RoadsConfig.WIDTH.get().floatValue(),
          RoadsConfig.TRAILS.get(), RoadsConfig.NARROW_WOODS.get(), RoadsConfig.BRIDGES.get(),
          RoadsConfig.TUNNELS.get(), RoadsConfig.DEFAULT_RADIUS.get(), radii,
          Match.of(RoadsConfig.CONNECT.get(), class_7924.field_41246),
          Match.of(RoadsConfig.IGNORE.get(), class_7924.field_41246),
          Match.of(RoadsConfig.NO_BIOMES.get(), class_7924.field_41236));
    }

    boolean ignored(class_6880<class_3195> s) {
      return s.method_40220(IGNORED) || ignore.test(s);
    }

    boolean connected(class_6880<class_3195> s) {
      return s.method_40220(CONNECTED) || connect.test(s);
    }

    /** A structure that joins the road net: not ignored, and connected or given a rule. */
    boolean wanted(class_6880<class_3195> s) {
      if (ignored(s))
        return false;
      return connected(s)
          || s.method_40230().map(k -> RoadsApi.rule(k.method_29177()) != null).orElse(false);
    }

    boolean barred(class_6880<class_1959> b) {
      return b.method_40220(NO_ROADS) || noBiomes.test(b);
    }
  }

  /** The road style of a biome, from its tags, name and temperature. */
  static Style style(class_6880<class_1959> b) {
    // The checks run in order and the first match wins. The End tag and the mod namespaces come
    // before any tag or temperature test, and badlands is tested before desert.
    if (b.method_40220(class_6908.field_37394))
      return Style.END;
    String ns = b.method_40230().map(k -> k.method_29177().method_12836()).orElse("");
    if (ns.equals("aether"))
      return Style.SKY;
    if (ns.equals("undergarden"))
      return Style.UNDER;
    if (ns.equals("ad_astra")) { // one biome mod, many biomes, so the name tells
      // A name matching none of these words falls through to the general checks below.
      String p = b.method_40230().get().method_29177().method_12832();
      if (p.contains("lunar") || p.contains("moon"))
        return Style.MOON;
      if (p.contains("mars") || p.contains("martian"))
        return Style.MARS;
      if (p.contains("venus"))
        return Style.VENUS;
      if (p.contains("mercury"))
        return Style.MERCURY;
      if (p.contains("glacio"))
        return Style.GLACIO;
    }
    // Unlike the block above, every biome of this namespace returns here, as TEMPERATE when no
    // word matches.
    if (ns.equals("twilightforest")) { // the forest is full of biomes, the name still tells
      String p = b.method_40230().get().method_29177().method_12832();
      if (p.contains("swamp") || p.contains("fire"))
        return Style.SWAMP;
      if (p.contains("snow") || p.contains("glacier"))
        return Style.SNOW;
      if (p.contains("highlands") || p.contains("thornlands") || p.contains("plateau"))
        return Style.STONE;
      if (p.contains("forest") || p.contains("grove") || p.contains("mushroom"))
        return Style.FOREST;
      return Style.TEMPERATE;
    }
    if (b.method_40220(class_6908.field_36513))
      return Style.BADLANDS;
    // Besides the one listed biome, a biome with this tag counts as desert only when its
    // temperature is above 1.
    if (b.method_40225(class_1972.field_9424)
        || b.method_40220(class_6908.field_36510) && b.comp_349().method_8712() > 1)
      return Style.DESERT;
    if (b.method_40225(class_1972.field_9471) || b.method_40225(class_1972.field_38748))
      return Style.SWAMP;
    if (b.method_40220(class_6908.field_36516))
      return Style.JUNGLE;
    if (b.method_40220(class_6908.field_37392))
      return Style.SAVANNA;
    // Reached only by biomes not matched above, so a cold jungle or savanna keeps its own style.
    if (b.comp_349().method_8712() <= .15f)
      return Style.SNOW;
    if (b.method_40220(class_6908.field_36512) || b.method_40225(class_1972.field_9419)
        || b.method_40225(class_1972.field_35116) || b.method_40225(class_1972.field_35111))
      return Style.STONE;
    if (b.method_40220(class_6908.field_36517) || b.method_40220(class_6908.field_36515))
      return Style.FOREST;
    return Style.TEMPERATE;
  }

  /** Roads run narrower through forest and jungle when the config asks for it. */
  private static boolean narrow(Style s, Settings cfg) {
    return cfg.narrowWoods() && (s == Style.FOREST || s == Style.JUNGLE);
  }

  /** A grid node: centre, place and the point roads connect to. */
  record Node(int i, int j, int x, int z, @Nullable class_2960 id, @Nullable Place place, int avoid,
      int ground, int gx, int gz, int face) {
    /**
     * A node may hold a place that does not connect. It keeps its id, but radius() is zero and
     * raw() never joins it as a place.
     */
    boolean settled() {
      return place != null && place.connect();
    }

    /** A connected place marked grand. */
    boolean grand() {
      return settled() && place.grand();
    }

    /** The place's name, or a key made from its id. */
    String nameKey() {
      // Needs place to be set, and id too when the place has no name. Path a/b in namespace ns
      // gives road.ns.a.b.
      return place.name() != null ? place.name() : "road." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    boolean faced() {
      return face >= 0;
    }

    /** Distance from a point to the gate, or to the edge of the place's radius if there is no gate. */
    float toPlace(float px, float pz) {
      // Without a gate, this is negative inside the radius: 10 blocks from the centre of a place
      // of radius 25 gives -15.
      return faced() ? dist(px, pz, gx, gz) : dist(px, pz, x, z) - radius();
    }

    int radius() {
      return settled() ? place.radius() : 0;
    }

    /** The structure this node is about, null for a node nothing is built on. */
    @Nullable
    public class_2960 id() {
      return id;
    }

    /** The resolved place, or null if this is nothing the roads connect to. */
    @Nullable
    public Place place() {
      return place;
    }
  }

  /**
   * A road between two nodes, sampled about once per block, with height, width, mode and style
   * for every step.
   */
  public static final class Edge {
    final Node a, b;
    final boolean highway;
    boolean trail;
    /**
     * Every array below holds one entry per step, n long.
     */
    int n;
    float[] x, z, s, hw, ground, toPlace;
    byte[] mode;
    Style[] style;
    boolean[] live, royal, stone, soft, entry;
    int minX, maxX, minZ, maxZ;

    Edge(Node a, Node b, boolean highway) {
      this.a = a;
      this.b = b;
      this.highway = highway;
    }

    /** Index of the step at an endpoint, -1 if that end is not live. */
    int endAt(Node node) {
      // Ends are told apart by cell, not identity; any node not in a's cell is taken as b's end.
      int k = (node.i() == a.i() && node.j() == a.j()) ? 0 : n - 1;
      return live[k] ? k : -1;
    }
  }

  /** A lookup of one world's road grid. Nodes and roads are computed on demand and cached. */
  static final class Net {
    final class_3218 level;
    final long seed;
    final class_2794 gen;
    final class_7138 rs;
    final class_1966 biomes;
    final class_7869 state;
    final Settings cfg;
    final class_6872 placement;
    /** The structure set this grid lays its points on, null for a grid of the roads' own. */
    @Nullable
    final class_7059 set;
    /** The rule for structures of the grid's set that have no rule of their own and aren't connected. */
    @Nullable
    final PlaceRule fallback;
    /** A grid on a set with a fallback rule: the set decides the places. */
    final boolean tuned;
    /** Roads may run to empty nodes that join nothing else. */
    final boolean lonely;
    /** Grid spacing in chunks. */
    final int spacing;
    /** The End or the Aether, where land may float over void. */
    final boolean sky;
    /** A level with a ceiling, whose columns are walked down from below the roof. */
    final boolean roofed;
    /** Random-spread sets with wanted structures in this level's biomes. */
    private final List<Source> sources = new ArrayList<>();

    private record Source(class_7059 set, class_6872 p) {}

    /** Other sets with wanted structures in this level's biomes, probed chunk by chunk. */
    private final List<class_7059> others = new ArrayList<>();
    // Column heights, cached since layouts ask for the same columns over and over.
    private final Map<Long, Long> columns = new ConcurrentHashMap<>();

    /** Past max entries, drop every second one instead of clearing all. */
    private static void trim(Map<Long, ?> m, int max) {
      if (m.size() <= max)
        return;
      // Which half goes follows the map's iteration order, not age; 60001 entries lose about
      // 30000.
      boolean drop = false;
      Iterator<Long> it = m.keySet().iterator();
      while (it.hasNext()) {
        it.next();
        if (drop)
          it.remove();
        drop = !drop;
      }
    }

    // Made through computeIfAbsent so that two threads racing for the same entry build it once.
    private final Map<Long, Node> nodes = new ConcurrentHashMap<>();
    /**
     * Both hold Optional so that a span which does not lay, or is not built, is cached as well.
     */
    private final Map<Long, Optional<Edge>> edges = new ConcurrentHashMap<>(),
        layouts = new ConcurrentHashMap<>();

    Net(class_3218 level, Settings cfg, @Nullable class_7059 set, class_6872 placement, @Nullable PlaceRule fallback, boolean joinOthers) {
      this.level = level;
      this.seed = level.method_8412();
      this.gen = level.method_14178().method_12129();
      this.rs = level.method_14178().method_41248();
      this.biomes = gen.method_12098();
      this.state = level.method_14178().method_46642();
      this.cfg = cfg;
      this.set = set;
      this.placement = placement;
      this.fallback = fallback;
      this.tuned = set != null && fallback != null;
      // Tuned grids and the nowhere option both let roads end at empty nodes.
      this.lonely = cfg.nowhere() || tuned;
      this.spacing = placement.method_41632();
      this.sky = level.method_27983() == class_1937.field_25181 || level.method_27983().method_29177().method_12836().equals("aether");
      this.roofed = level.method_8597().comp_643();
      // Other sets join if they hold wanted structures that can generate in this level's biomes.
      var possible = biomes.method_28443();
      if (joinOthers)
        for (class_6880.class_6883<class_7059> h : level.method_30349().method_30530(class_7924.field_41248).method_42017().toList()) {
          class_7059 s = h.comp_349();
          if (s == set)
            continue;
          boolean any = false;
          // A set joins if any of its wanted structures may generate in a biome this level's
          // source can produce.
          for (class_7059.class_7060 e : s.comp_510()) {
            var in = e.comp_512().comp_349().method_41607();
            if (cfg.wanted(e.comp_512()) && in.method_40239().anyMatch(possible::contains))
              any = true;
          }
          if (!any)
            continue;
          // Sets placed as class_6872 are asked for their spot per cell. Sets with any placement
          // other than class_6871 are probed chunk by chunk. class_6871 sets never join.
          if (s.comp_511() instanceof class_6872 p)
            sources.add(new Source(s, p));
          else if (!(s.comp_511() instanceof class_6871))
            others.add(s);
        }
      VaskarRoads.LOG.info("Roads of {}: grid {} of {} chunks, joining structures of {} other sets", level.method_27983().method_29177(), set == null ? "of their own" : "on a structure set", spacing, sources.size());
    }

    /** The cell a chunk falls into. */
    int cell(int chunk) {
      // floorDiv keeps negative chunks in the right cell: with spacing 32, chunk -1 falls in cell
      // -1, not 0.
      return Math.floorDiv(chunk, spacing);
    }

    private static long at(int x, int z) {
      // x goes in the high 32 bits and z in the low. The mask stops a negative z from setting the
      // high half, so x 1 and z -1 give 0x1_FFFFFFFF.
      return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** The solid ground of a column, under any water. */
    int floor(int x, int z) {
      return (int) (heights(x, z) >> 32);
    }

    /** The top of a column, water included. */
    int surface(int x, int z) {
      return (int) heights(x, z);
    }

    /** Both heights of a column, packed with the floor in the high half. */
    private long heights(int x, int z) {
      // Trimmed before computeIfAbsent rather than inside it, since a ConcurrentHashMap mapping
      // function must not change its own map.
      trim(columns, 60000);
      return columns.computeIfAbsent(at(x, z), k -> {
        int floor, surface;
        // Noise generators and roofed levels are walked down their base column, other generators
        // answer from their heightmaps.
        if (gen instanceof class_3754 || roofed) {
          class_4966 c = gen.method_26261(x, z, level, rs);
          floor = surface = Integer.MIN_VALUE;
          var s = new class_2338.class_2339();
          int start = level.method_31600();
          if (roofed) {
            // skip down through the roof to the first air below it; the column above the roof is
            // empty, so the roof is reached first
            for (; start > level.method_31607() && c.method_32892(start).method_26215(); start--) {
            }
            for (; start > level.method_31607() && !c.method_32892(start).method_26215(); start--) {
            }
          }
          // The walk ends once a floor is found. A surface not seen by then stays unset and takes
          // the bottom below.
          for (int y = start; y >= level.method_31607() && floor == Integer.MIN_VALUE; y--) {
            var st = c.method_32892(y);
            if (surface == Integer.MIN_VALUE && class_2902.class_2903.field_13194.method_16402().test(st))
              surface = y + 1;
            if (class_2902.class_2903.field_13195.method_16402().test(st))
              floor = y + 1;
          }
          if (floor == Integer.MIN_VALUE)
            floor = level.method_31607();
          if (surface == Integer.MIN_VALUE)
            surface = level.method_31607();
        } else {
          floor = gen.method_16397(x, z, class_2902.class_2903.field_13195, level, rs);
          surface = gen.method_16397(x, z, class_2902.class_2903.field_13194, level, rs);
        }
        // Floor 62 and surface 64 pack as 62 times 2^32 plus 64. The mask keeps a negative surface
        // out of the floor half, and the casts in floor() and surface() give negative values back.
        return ((long) floor << 32) | (surface & 0xFFFFFFFFL);
      });
    }

    class_6880<class_1959> biome(int x, int y, int z) {
      return biomes.method_38109(class_5742.method_33100(x), class_5742.method_33100(y), class_5742.method_33100(z), rs.method_42371());
    }

    // == The grid ==============================================================================

    Node node(int i, int j) {
      long key = ((long) i << 32) ^ (j & 0xFFFFFFFFL);
      // Checking with a plain get first lets a cache hit skip the trim.
      Node n = nodes.get(key);
      if (n != null)
        return n;
      trim(nodes, 16384);
      return nodes.computeIfAbsent(key, k -> findNode(i, j));
    }

    private Node findNode(int i, int j) {
      final long t0 = System.nanoTime();
      try {
        return findNodeTimed(i, j);
      } finally {
        Stats.NODES.incrementAndGet();
        Stats.NODE_NS.addAndGet(System.nanoTime() - t0);
      }
    }

    private Node findNodeTimed(int i, int j) {
      // The grid's own set gets the first say on the cell's spot.
      class_1923 cp = placement.method_40169(this.seed, i * spacing, j * spacing);
      if (set != null) {
        Found s = select(set, placement, cp);
        if (s != null) {
          Node n = place(i, j, cp, s, fallback);
          if (n != null)
            return n;
        }
      }
      // Then the connected place of another random-spread set within the cell, nearest its centre.
      Node best = null;
      float bestD = Float.MAX_VALUE;
      // mx and mz are the cell's middle in blocks; cell 0 with spacing 32 gives 256.
      float mx = (i * spacing + spacing / 2f) * 16, mz = (j * spacing + spacing / 2f) * 16;
      // c0 to c1 and d0 to d1 are the cell's chunk ranges, both ends included.
      int c0 = i * spacing, c1 = c0 + spacing - 1, d0 = j * spacing, d1 = d0 + spacing - 1;
      // Each source is asked only for its cells that overlap this cell, and its spot must fall
      // inside this cell.
      for (Source src : sources)
        for (int sp = src.p().method_41632(), a = Math.floorDiv(c0, sp); a <= Math.floorDiv(c1, sp); a++)
          for (int b = Math.floorDiv(d0, sp); b <= Math.floorDiv(d1, sp); b++) {
            class_1923 at = src.p().method_40169(seed, a * sp, b * sp);
            if (at.field_9181 < c0 || at.field_9181 > c1 || at.field_9180 < d0 || at.field_9180 > d1)
              continue;
            float d = dist(at.method_33940(), at.method_33942(), mx, mz);
            if (d >= bestD)
              continue; // no nearer than one already found, not worth asking the generator
            Found s = select(src.set(), src.p(), at);
            if (s != null) {
              Node n = place(i, j, at, s, null);
              // An unsettled pick from another set never takes the cell.
              if (n != null && n.settled()) {
                best = n;
                bestD = d;
              }
            }
          }
      // Then the other sets, probed in rings of chunks around the cell's middle.
      if (best == null && !others.isEmpty()) {
        // Rings grow by chunk distance out to half the spacing, within the cell's chunks. The first
        // settled place wins, so a nearer ring always beats a farther one.
        int mx0 = c0 + spacing / 2, mz0 = d0 + spacing / 2;
        l: for (int r = 0; r <= spacing / 2; r++)
          for (int a = -r; a <= r; a++)
            for (int b = -r; b <= r; b++) {
              if (Math.max(Math.abs(a), Math.abs(b)) != r || mx0 + a > c1 || mz0 + b > d1)
                continue;
              class_1923 at = new class_1923(mx0 + a, mz0 + b);
              for (var o : others) {
                Found s = select(o, o.comp_511(), at);
                if (s == null)
                  continue;
                Node n = place(i, j, at, s, null);
                if (n != null && n.settled()) {
                  best = n;
                  break l;
                }
              }
            }
      }
      if (best != null)
        return best;
      int x = cp.method_33940(), z = cp.method_33942();
      // A node over void that finds no land gets ground Integer.MIN_VALUE, which lay() treats as
      // unreachable.
      if (sky && surface(x, z) <= level.method_31607() + 1) {
        // Over void, move the node to land nearby, or leave it without ground.
        int[] land = landNear(x, z, 96);
        if (land == null)
          return new Node(i, j, x, z, null, null, 0, Integer.MIN_VALUE, x, z, -1);
        x = land[0];
        z = land[1];
      }
      int ground = floor(x, z), top = surface(x, z);
      // Over water, an empty node on a grid that is not tuned takes the water surface plus two,
      // the height a bridge deck keeps.
      if (!tuned && top - ground >= 1)
        ground = top + 2;
      return new Node(i, j, x, z, null, null, 0, ground, x, z, -1);
    }

    /** The nearest land, searched in square rings eight blocks apart, or null. */
    private @Nullable int[] landNear(int x, int z, int reach) {
      int bottom = level.method_31607() + 1;
      // Only every eighth column on each square ring is tested. Land means a surface more than
      // eight above the bottom.
      for (int r = 8; r <= reach; r += 8)
        for (int a = -r; a <= r; a += 8)
          for (int b = -r; b <= r; b += 8) {
            if (Math.max(Math.abs(a), Math.abs(b)) != r)
              continue;
            if (surface(x + a, z + b) > bottom + 8)
              return new int[] { x + a, z + b };
          }
      return null;
    }

    /** A structure picked for a chunk and its generation stub. */
    record Found(class_6880<class_3195> structure, class_3195.class_7150 stub) {
      /** The bounding box of the stub's pieces, null if there are none or they fail. */
      @Nullable
      class_3341 box() {
        try {
          class_6624 pieces = stub.method_44019().method_38714();
          return pieces.method_38708() ? null : pieces.method_38712();
        } catch (RuntimeException ex) {
          return null;
        }
      }
    }

    /**
     * The structure a set would start in a chunk, without placing anything. Picks go by weight;
     * a pick that fails is dropped and the rest are tried.
     */
    @Nullable
    private Found select(class_7059 set, class_6874 p, class_1923 cp) {
      // The placement decides first whether the set starts anything in this chunk at all.
      if (!p.method_41639(state, cp.field_9181, cp.field_9180))
        return null;
      List<class_7059.class_7060> list = new ArrayList<>(set.comp_510());
      // Seeded from the generator state's seed and the chunk, so the same chunk always gives the
      // same pick.
      class_2919 r = new class_2919(new class_5820(0));
      r.method_12663(state.method_46714(), cp.field_9181, cp.field_9180);
      int total = 0;
      for (class_7059.class_7060 e : list)
        total += e.comp_513();
      class_6880<class_1959> here = null;
      // This is a weighted draw: with weights 3 and 1, k of 0 to 2 picks the first entry and 3
      // picks the second. A failed pick is removed and its weight taken off the total, so each
      // entry is tried at most once. Entries of weight zero are never drawn, and the loop ends
      // when the total reaches zero.
      while (!list.isEmpty() && total > 0) {
        int k = r.method_43048(total);
        int l = 0;
        for (class_7059.class_7060 e : list) {
          k -= e.comp_513();
          if (k < 0)
            break;
          l++;
        }
        var e = list.get(l);
        class_3195 s = e.comp_512().comp_349();
        if (RoadsApi.surfaceBiome(s)) { // judged by the biome at the surface
          // The surface biome is looked up at most once per call and reused for later picks.
          if (here == null) {
            int x = cp.method_33940(), z = cp.method_33942(), sy = gen.method_18028(x, z, class_2902.class_2903.field_13194, level, rs);
            here = biomes.method_38109(class_5742.method_33100(x), class_5742.method_33100(sy), class_5742.method_33100(z), rs.method_42371());
          }
          if (!s.method_41607().method_40241(here)) {
            list.remove(l);
            total -= e.comp_513();
            continue;
          }
        }
        class_3195.class_7149 ctx = new class_3195.class_7149(level.method_30349(), gen, biomes, rs, level.method_14183(), state.method_46714(), cp, level, s.method_41607()::method_40241);
        Optional<class_3195.class_7150> stub = s.method_47932(ctx);
        if (stub.isPresent())
          return new Found(e.comp_512(), stub.get());
        list.remove(l);
        total -= e.comp_513();
      }
      return null;
    }

    /**
     * A node for a picked structure, or null if it is ignored or resolves to no place.
     *
     * @param found The structure picked for the chunk.
     * @param fallback Rule for structures that have no rule and aren't connected.
     */
    @Nullable
    private Node place(int i, int j, class_1923 cp, Found found, @Nullable PlaceRule fallback) {
      class_6880<class_3195> s = found.structure();
      class_2960 id = s.method_40230().map(class_5321::method_29177).orElse(null);
      if (id == null || cfg.ignored(s))
        return null; // unnamed or ignored, nothing to connect
      int x = cp.method_33940(), z = cp.method_33942();
      // without a configured radius, a connected structure takes its centre and size from its pieces
      int radius = cfg.radii().getOrDefault(id, -1);
      // Only without a configured radius, outside tuned grids, and for structures without a rule.
      if (radius < 0 && !tuned && RoadsApi.rule(id) == null && cfg.connected(s)) {
        var box = found.box();
        if (box != null) {
          x = (box.method_35415() + box.method_35418()) / 2;
          z = (box.method_35417() + box.method_35420()) / 2;
          // A quarter of the sum of the two box measures, kept within 12 to 96; 48 and 56 give 26.
          radius = Math.max(12, Math.min(96, (box.method_35414() + box.method_14663()) / 4));
        }
      }
      if (radius < 0)
        radius = cfg.defaultRadius();
      if (sky && surface(x, z) <= level.method_31607() + 1)
        return null; // nothing to stand on over void
      var ctx = new PlaceRule.Context(level, gen, rs, cp, x, z, id, this::surface, this::floor);
      Place p;
      PlaceRule rule = RoadsApi.rule(id);
      // A rule registered for the id wins over the connected tag. The fallback is asked only when
      // neither applies.
      if (rule != null)
        p = rule.resolve(ctx);
      else if (cfg.connected(s))
        p = Place.of(radius).grand(s.method_40220(GRAND));
      else
        // otherwise the fallback rule decides, if there is one
        p = fallback == null ? null : fallback.resolve(ctx);
      if (p == null)
        return null;
      // avoid keeps the place's radius even when the place does not connect, unlike radius(),
      // which is zero then.
      int avoid = p.radius();
      Place.Gate g = p.connect() ? p.gate() : null;
      // With a gate, the road aims at the gate and meets it at the gate's height. Without one, it
      // aims at the chosen centre, at the place's level unless it follows the ground.
      if (g != null)
        return new Node(i, j, x, z, id, p, avoid, g.y(), g.x(), g.z(), g.face().method_10161());
      return new Node(i, j, x, z, id, p, avoid, p.level() != Place.LAND ? p.level() : floor(x, z), x, z, -1);
    }

    // == Which neighbours are joined ===========================================================

    private boolean rowRoll(int j) {
      return hash(seed, 20973, j, 7) % 100 < cfg.highways();
    }

    private boolean colRoll(int i) {
      return hash(seed, 11419, i, 11) % 100 < cfg.highways();
    }

    /** A highway row, never right next to another. */
    boolean rowHighway(int j) {
      // hash is never negative, so hash % 100 is 0 to 99 and highways is a percentage. A rolled
      // row whose lower neighbour also rolled is not a highway.
      return rowRoll(j) && !rowRoll(j - 1);
    }

    boolean colHighway(int i) {
      return colRoll(i) && !colRoll(i - 1);
    }

    /** Is this node on a highway row or column. */
    boolean onHighway(Node n) {
      return rowHighway(n.j()) || colHighway(n.i());
    }

    boolean diagonalUp(int qi, int qj) {
      // One diagonal per quad: rising when this bit is 0, falling otherwise.
      return (hash(seed, qi, qj, 3) & 1) == 0;
    }

    /**
     * A span is named by the lower corner of its quad and a direction: 0 along i, 1 along j,
     * 2 the rising diagonal, 3 the falling one.
     */
    Node from(int qi, int qj, int dir) {
      // Only the falling diagonal starts at (qi+1, qj); every other direction starts at (qi, qj).
      return dir == 3 ? node(qi + 1, qj) : node(qi, qj);
    }

    Node to(int qi, int qj, int dir) {
      return switch (dir) {
        case 0 -> node(qi + 1, qj);
        case 1 -> node(qi, qj + 1);
        case 2 -> node(qi + 1, qj + 1);
        default -> node(qi, qj + 1);
      };
    }

    /** Could the road between two nodes pass near a point, for any curve lay() may choose. */
    private boolean mayReach(Node a, Node b, int h, float px, float pz) {
      float ax = a.gx();
      float az = a.gz();
      float bx = b.gx();
      float bz = b.gz();
      float dx = bx - ax, dz = bz - az, len = (float) Math.sqrt(dx * dx + dz * dz);
      // This must follow lay(): the same 24-block minimum, handles, tries, jitter and clamp.
      // Otherwise a chunk could miss a span that crosses it.
      if (len < 24)
        return false;
      float ux = dx / len, uz = dz / len;
      float nx = -uz, nz = ux;
      float[] ha = handle(a, ax, az, bx, bz, len), hb = handle(b, bx, bz, ax, az, len);
      float jitter = ((h % 200) - 100) / 100f * .1f;
      // This is the widest sway 2.2, the widest half width 3.5 times width, the 20-block padding
      // of an edge's box, and GOOD_ENOUGH. With width 1 that is 37.7 blocks.
      float reach = 2.2f + 3.5f * cfg.width() + 20f + GOOD_ENOUGH;
      for (float t0 : new float[] { 0, .22f, -.22f, .44f, -.44f }) {
        float c = Math.max(-80, Math.min(80, (t0 + jitter) * len));
        float[] prev = null;
        // It checks 33 unswayed points against lay's 16; the sway is covered by the 2.2 in reach.
        for (int q = 0; q <= 32; q++) {
          float[] pt = cubic(ax, az, ha, hb, bx, bz, nx * c, nz * c, q / 32f);
          if (prev != null && segment(px, pz, prev[0], prev[1], pt[0], pt[1]) < reach)
            return true;
          prev = pt;
        }
      }
      return false;
    }

    /** Highway spans run along highway rows and columns. */
    private boolean highway(int qi, int qj, int dir) {
      return (dir == 0 && rowHighway(qj)) || (dir == 1 && colHighway(qi));
    }

    /** Wanted by roll and endpoints, before shadowing and before any water. */
    private boolean raw(int qi, int qj, int dir) {
      if (highway(qi, qj, dir))
        return true;
      Node a = from(qi, qj, dir), b = to(qi, qj, dir);
      // Each span has its own roll, salted with its direction.
      int roll = hash(seed, qi * 4 + dir, qj, 17) % 100;
      // Between two places, straight spans use the neighbours chance and diagonals the diagonals
      // chance. A place beside a highway node gets the spur chance. Nothing else is wanted unless
      // it is a highway.
      if (a.settled() && b.settled())
        return dir < 2 ? roll < cfg.neighbours() : roll < cfg.diagonals();
      if (a.settled() && onHighway(b) || b.settled() && onHighway(a))
        return roll < cfg.spurs();
      return false;
    }

    /**
     * Wanted, not shadowed by a similar span at either end, and, unless the grid is tuned, laid
     * without too much water.
     */
    private boolean base(int qi, int qj, int dir) {
      if (!raw(qi, qj, dir))
        return false;
      if (highway(qi, qj, dir))
        return true;
      Node a = from(qi, qj, dir), b = to(qi, qj, dir);
      // shadowing is checked first, laying a span is the expensive part
      if (shadowed(a, b, qi, qj, dir) || shadowed(b, a, qi, qj, dir))
        return false;
      if (tuned)
        return true; // a tuned grid keeps its spans whatever the water
      Edge e = laid(qi, qj, dir);
      return e != null && !wet(e);
    }

    /**
     * Another wanted span of this node going within 42 degrees of the same way shadows this one if
     * it is a highway, shorter, or as long with a lower direction.
     */
    private boolean shadowed(Node n, Node to, int qi, int qj, int dir) {
      // Angles and lengths use node centres, not gates.
      double ang = Math.atan2(to.z() - n.z(), to.x() - n.x());
      float len = dist(n.x(), n.z(), to.x(), to.z());
      for (int[] e : incident(n.i(), n.j())) {
        if ((e[0] == qi && e[1] == qj && e[2] == dir) || !raw(e[0], e[1], e[2]))
          continue;
        Node a = from(e[0], e[1], e[2]), b = to(e[0], e[1], e[2]);
        Node o = a.i() == n.i() && a.j() == n.j() ? b : a;
        // The difference is folded into 0 to π, so spans on either side of the ±π seam compare
        // correctly.
        double d = Math.abs(Math.atan2(o.z() - n.z(), o.x() - n.x()) - ang);
        if (d > Math.PI)
          d = Math.TAU - d;
        if (d > Math.toRadians(42))
          continue;
        float l = dist(n.x(), n.z(), o.x(), o.z());
        // Of two equally long spans, the one with the lower direction survives.
        if (highway(e[0], e[1], e[2]) || l < len || (l == len && e[2] < dir))
          return true;
      }
      return false;
    }

    /** No span of this node survives base(). */
    private boolean isolated(Node n) {
      // This calls base() for every incident span, which may lay each of them.
      for (int[] e : incident(n.i(), n.j()))
        if (base(e[0], e[1], e[2]))
          return false;
      return true;
    }

    /**
     * The span an isolated node keeps: toward a place first, then toward a highway node, straight
     * before diagonal, ties broken by hash.
     */
    private int[] pick(Node n) {
      int[] best = null;
      int bestScore = Integer.MAX_VALUE;
      for (int[] e : incident(n.i(), n.j())) {
        Node a = from(e[0], e[1], e[2]), b = to(e[0], e[1], e[2]);
        // The far end is told by cell as well as identity, since node() can build a new object
        // after its cache is trimmed.
        Node other = a != n && (a.i() != n.i() || a.j() != n.j()) ? a : b;
        // an empty node off the highways that joins nothing else leads nowhere
        if (!lonely && !other.settled() && !onHighway(other) && isolated(other))
          continue;
        // A place scores 0, a highway node 1000 and an empty node 2000, plus 500 for a diagonal
        // and a hash below 500. The hash therefore only breaks ties within a class: a diagonal to
        // a place scores 500 to 999 and beats any straight span to a highway node.
        int score = (other.settled() ? 0 : onHighway(other) ? 1 : 2) * 1000 + (e[2] >= 2 ? 500 : 0) + hash(seed, e[0] * 4 + e[2], e[1], 23) % 500;
        if (score < bestScore) {
          bestScore = score;
          best = e;
        }
      }
      return best;
    }

    /**
     * A span is forced when either end is a settled node left with no kept span and this is the
     * span it picks.
     */
    private boolean forced(int qi, int qj, int dir) {
      for (Node n : new Node[] { from(qi, qj, dir), to(qi, qj, dir) })
        if (n.settled() && isolated(n)) {
          int[] p = pick(n);
          if (p != null && p[0] == qi && p[1] == qj && p[2] == dir)
            return true;
        }
      return false;
    }

    /** The spans touching a node, up to eight. */
    List<int[]> incident(int i, int j) {
      // Node (i, j) starts quad (i, j)'s two straight spans. It ends quad (i-1, j)'s dir 0 and
      // quad (i, j-1)'s dir 1. Diagonals are added only where their quad's bit runs them through
      // this node, giving 4 to 8 spans.
      List<int[]> l = new ArrayList<>(8);
      l.add(new int[] { i, j, 0 });
      l.add(new int[] { i - 1, j, 0 });
      l.add(new int[] { i, j, 1 });
      l.add(new int[] { i, j - 1, 1 });
      if (diagonalUp(i, j))
        l.add(new int[] { i, j, 2 });
      if (diagonalUp(i - 1, j - 1))
        l.add(new int[] { i - 1, j - 1, 2 });
      if (!diagonalUp(i - 1, j))
        l.add(new int[] { i - 1, j, 3 });
      if (!diagonalUp(i, j - 1))
        l.add(new int[] { i, j - 1, 3 });
      return l;
    }

    /**
     * dir sits in the low 2 bits, the low 30 bits of qj above it, and qi from bit 34. For example
     * qi 1, qj 2, dir 3 gives 2^34 + 8 + 3. Results are cached as Optional so an unbuilt span is
     * remembered too; ConcurrentHashMap holds no null values.
     */
    Edge edge(int qi, int qj, int dir) {
      // the key packs the quad and the direction
      long key = ((long) qi << 34) ^ ((long) (qj & 0x3FFFFFFF) << 2) ^ dir;
      Optional<Edge> e = edges.get(key);
      if (e != null)
        return e.orElse(null);
      // Trimmed before computeIfAbsent, not inside it. Building a span reaches the nodes and
      // layouts maps from inside the mapping function, never this one.
      trim(edges, 1024);
      return edges.computeIfAbsent(key, k -> Optional.ofNullable(build(qi, qj, dir))).orElse(null);
    }

    private Edge build(int qi, int qj, int dir) {
      // highways and forced spans are built whatever the water; a tuned grid drops other wet spans
      boolean must = highway(qi, qj, dir) || forced(qi, qj, dir);
      if (!must && !base(qi, qj, dir))
        return null;
      Edge made = laid(qi, qj, dir);
      // A base() that is not tuned already refused wet spans, so this wet test matters only on
      // tuned grids.
      return made == null || must || !tuned || !wet(made) ? made : null;
    }

    /** The span's layout, whether or not it is built. */
    private Edge laid(int qi, int qj, int dir) {
      // Same key packing as edge().
      long key = ((long) qi << 34) ^ ((long) (qj & 0x3FFFFFFF) << 2) ^ dir;
      Optional<Edge> e = layouts.get(key);
      if (e != null)
        return e.orElse(null);
      trim(layouts, 1024);
      return layouts.computeIfAbsent(key, k -> {
        Node a = from(qi, qj, dir), b = to(qi, qj, dir);
        final long t0 = System.nanoTime();
        Edge made = lay(a, b, highway(qi, qj, dir), hash(seed, qi * 4 + dir, qj, 29));
        Stats.LAYOUTS.incrementAndGet();
        Stats.LAYOUT_NS.addAndGet(System.nanoTime() - t0);
        return Optional.ofNullable(made);
      }).orElse(null);
    }

    /** Too many separate bridges, or too much bridge overall. */
    private static boolean wet(Edge made) {
      int runs = 0, over = 0;
      for (int k = 0; k < made.n; k++)
        if (made.live[k] && made.mode[k] == BRIDGE) {
          over++;
          // a new bridge starts here
          if (k == 0 || made.mode[k - 1] != BRIDGE || !made.live[k - 1])
            runs++;
        }
      // With n 400, a span is too wet at 3 separate bridges or more than 50 bridge steps. Spans of
      // up to 327 steps allow 40.
      return runs >= 2 + made.n / 400 || over > Math.max(40, made.n / 8);
    }

    /** Debug lines on why each span at a node is or isn't built. */
    List<String> explain(int i, int j) {
      List<String> out = new ArrayList<>();
      Node n = node(i, j);
      int[] p = n.settled() && isolated(n) ? pick(n) : null;
      for (int[] e : incident(i, j)) {
        Node a = from(e[0], e[1], e[2]);
        Node o = a.i() == i && a.j() == j ? to(e[0], e[1], e[2]) : a;
        boolean picked = p != null && p[0] == e[0] && p[1] == e[1] && p[2] == e[2];
        Edge laid = laid(e[0], e[1], e[2]);
        out.add("to [" + o.i() + "," + o.j() + "] " + (o.settled() ? "place" : onHighway(o) ? "highway" : "empty") + (raw(e[0], e[1], e[2]) ? " wanted" : "") + (base(e[0], e[1], e[2]) ? " kept" : "") + (picked ? " picked" : "") + (laid == null ? " cannot be laid" : wet(laid) ? " too wet" : "") + (edge(e[0], e[1], e[2]) != null ? " BUILT" : ""));
      }
      return out;
    }

    /** Tunnel mouths near a cell: a spot before each mouth and the yaw into it. */
    List<int[]> mouths(int ci, int cj, int r) {
      List<int[]> out = new ArrayList<>();
      for (Edge e : edgesNear(ci, cj, r))
        for (int k = 1; k < e.n; k++)
          if (e.mode[k] == TUNNEL && e.mode[k - 1] != TUNNEL && e.live[k]) {
            // twelve steps before the mouth, facing toward it
            int b = Math.max(0, k - 12);
            float dx = e.x[k] - e.x[b], dz = e.z[k] - e.z[b];
            // Yaw in degrees from the step 12 back toward the mouth, as atan2(-dx, dz). The spot
            // sits three above the rounded-up deck.
            int yaw = Math.round((float) Math.toDegrees(Math.atan2(-dx, dz)));
            out.add(new int[] { (int) Math.floor(e.x[b]), (int) Math.ceil(e.s[b]) + 3, (int) Math.floor(e.z[b]), yaw });
          }
      return out;
    }

    /** A node already computed, or null. */
    @Nullable
    Node knownNode(int i, int j) {
      return nodes.get(((long) i << 32) ^ (j & 0xFFFFFFFFL));
    }

    /** How many of a node's spans are already known to be built. */
    int knownRoads(int i, int j) {
      // Reads only the cache, so it never lays a span; a span not yet known counts as not built.
      int n = 0;
      for (int[] q : incident(i, j)) {
        Optional<Edge> e = edges.get(((long) q[0] << 34) ^ ((long) (q[1] & 0x3FFFFFFF) << 2) ^ q[2]);
        if (e != null && e.isPresent())
          n++;
      }
      return n;
    }

    List<Edge> edgesNear(int ci, int cj, int r) {
      // A span appears from both its end nodes, so spans are kept once by identity.
      Set<Edge> seen = Collections.newSetFromMap(new IdentityHashMap<>());
      for (int i = ci - r; i <= ci + r; i++)
        for (int j = cj - r; j <= cj + r; j++)
          for (int[] q : incident(i, j)) {
            Edge e = edge(q[0], q[1], q[2]);
            if (e != null)
              seen.add(e);
          }
      return new ArrayList<>(seen);
    }

    /** The middle of each live run of a mode on the built spans near a cell. */
    List<class_2338> find(int ci, int cj, int r, byte mode) {
      List<class_2338> out = new ArrayList<>();
      Set<Edge> seen = Collections.newSetFromMap(new IdentityHashMap<>());
      for (int i = ci - r; i <= ci + r; i++)
        for (int j = cj - r; j <= cj + r; j++)
          for (int[] q : incident(i, j)) {
            Edge e = edge(q[0], q[1], q[2]);
            if (e != null && seen.add(e))
              for (int k = 0; k < e.n; k++)
                if (e.live[k] && e.mode[k] == mode) {
                  int m = k;
                  while (m < e.n && e.mode[m] == mode)
                    m++;
                  int c = (k + m) / 2;
                  out.add(new class_2338((int) Math.floor(e.x[c]), (int) Math.floor(e.s[c]), (int) Math.floor(e.z[c])));
                  // k jumps to the end of the run. The loop's k++ then skips the step after it,
                  // which is not of this mode.
                  k = m;
                }
          }
      return out;
    }

    String plan(int x, int z) {
      Edge best = null;
      int bk = -1;
      float bd = Float.MAX_VALUE;
      for (Edge e : near(new class_1923(x >> 4, z >> 4)))
        for (int k = 0; k < e.n; k++) {
          float d = dist(e.x[k], e.z[k], x + .5f, z + .5f);
          if (d < bd) {
            bd = d;
            best = e;
            bk = k;
          }
        }
      String land = "floor " + floor(x, z) + " surface " + surface(x, z);
      if (best == null)
        return "no road near; " + land;
      return String.format("road point %d/%d at %.1f %.1f (%.1f off): height %.2f ground %.1f mode %d live %s style %s; %s",
          bk, best.n, best.x[bk], best.z[bk], bd, best.s[bk], best.ground[bk], best.mode[bk],
          best.live[bk], best.style[bk], land);
    }

    /** Every built span that may touch a chunk. */
    List<Edge> near(class_1923 cp) {
      int ci = cell(cp.field_9181), cj = cell(cp.field_9180);
      int x0 = cp.method_8326(), z0 = cp.method_8328();
      List<Edge> out = new ArrayList<>();
      // A span's nodes lie in cells qi and qi+1 at most, so quads from two cells below to one
      // above the chunk's cell are enough, with a 96-block margin.
      for (int qi = ci - 2; qi <= ci + 1; qi++)
        for (int qj = cj - 2; qj <= cj + 1; qj++)
          for (int dir = 0; dir < 4; dir++) {
            if (dir == 2 && !diagonalUp(qi, qj) || dir == 3 && diagonalUp(qi, qj))
              continue; // only one diagonal per quad
            int reach = 96, cell = spacing * 16;
            // Spans along j stay in column qi and spans along i stay in row qj, so their box is
            // one cell wide that way.
            int lo = qi * cell - reach, hi = (qi + (dir == 1 ? 1 : 2)) * cell + reach;
            int loz = qj * cell - reach, hiz = (qj + (dir == 0 ? 1 : 2)) * cell + reach;
            if (x0 + 15 < lo || x0 > hi || z0 + 15 < loz || z0 > hiz)
              continue; // nowhere near this chunk
            // The cheap tests come first. The straight line must pass within 180 blocks and some
            // candidate curve near the chunk's middle before edge() may have to lay the span.
            Node a = from(qi, qj, dir), b = to(qi, qj, dir);
            // skip spans whose curves cannot come near the chunk's middle
            if (segment(x0 + 8, z0 + 8, a.gx(), a.gz(), b.gx(), b.gz()) > 180 || !mayReach(a, b, hash(seed, qi * 4 + dir, qj, 29), x0 + 8, z0 + 8))
              continue;
            Edge e = edge(qi, qj, dir);
            // The laid span's padded box decides last.
            if (e == null || x0 + 15 < e.minX || x0 > e.maxX || z0 + 15 < e.minZ || z0 > e.maxZ)
              continue;
            out.add(e);
          }
      return out;
    }

    /**
     * The nodes of the nine cells around a chunk within reach of a point, measured to the cell's
     * spot when the grid is on a set and has no other sources, else to the cell's box.
     */
    List<Node> nodesNear(class_1923 cp, float x, float z, float reach) {
      int ci = cell(cp.field_9181), cj = cell(cp.field_9180);
      List<Node> out = new ArrayList<>();
      for (int i = ci - 1; i <= ci + 1; i++)
        for (int j = cj - 1; j <= cj + 1; j++) {
          // With a set and no other random-spread sources, distance is measured to the cell's
          // spot. Otherwise it is measured to the nearest point of the cell's box, which is zero
          // inside it.
          float d = set != null && sources.isEmpty()
              ? dist(x, z, placement.method_40169(seed, i * spacing, j * spacing).method_33940(), placement.method_40169(seed, i * spacing, j * spacing).method_33942())
              : boxDist(x, z, i * spacing * 16, j * spacing * 16, (i + 1) * spacing * 16, (j + 1) * spacing * 16);
          if (d <= reach)
            out.add(node(i, j));
        }
      return out;
    }

    /** Closest distance from a point to an xz box, zero inside it. */
    private static float boxDist(float x, float z, float x0, float z0, float x1, float z1) {
      float dx = Math.max(0, Math.max(x0 - x, x - x1)), dz = Math.max(0, Math.max(z0 - z, z - z1));
      return (float) Math.sqrt(dx * dx + dz * dz);
    }

    /** The nodes of the chunk's cell and its eight neighbours. */
    List<Node> nodesNear(class_1923 cp) {
      int ci = cell(cp.field_9181), cj = cell(cp.field_9180);
      List<Node> out = new ArrayList<>();
      for (int i = ci - 1; i <= ci + 1; i++)
        for (int j = cj - 1; j <= cj + 1; j++)
          out.add(node(i, j));
      return out;
    }

    // == Laying a span =========================================================================

    /**
     * The curve's control point at a node: a third of the way for a node without a gate, out
     * along the gate's facing otherwise.
     */
    private static float[] handle(Node n, float x, float z, float ox, float oz, float len) {
      if (!n.faced())
        return new float[] { x + (ox - x) / 3, z + (oz - z) / 3 };
      class_2350 f = class_2350.method_10139(n.face());
      float tx = f.method_10148(), tz = f.method_10165();
      // The handle is 35% of the span, kept within 16 to 56 blocks; a 100-block span gives 35.
      float k = Math.max(16, Math.min(56, len * .35f));
      float hx = x + tx * k, hz = z + tz * k;
      // if the other end lies behind the gate, swing the handle to its side
      float dx = ox - x, dz = oz - z;
      if (dx * tx + dz * tz < 0) {
        // The sign of the cross product tells which side the other end lies on, and the handle
        // moves that way by the same length.
        float side = -tz * dx + tx * dz >= 0 ? 1 : -1;
        hx += -tz * side * k;
        hz += tx * side * k;
      }
      return new float[] { hx, hz };
    }

    /** The road meets this node at the node's own height. */
    private boolean levelled(Node n) {
      return n.faced() || tuned || n.id() != null && RoadsApi.rule(n.id()) != null;
    }

    private @Nullable Edge lay(Node a, Node b, boolean highway, int h) {
      float ax = a.gx(), az = a.gz(), bx = b.gx(), bz = b.gz();
      float dx = bx - ax, dz = bz - az, len = (float) Math.sqrt(dx * dx + dz * dz);
      if (len < 24)
        return null;
      if (a.ground() == Integer.MIN_VALUE || b.ground() == Integer.MIN_VALUE)
        return null; // a node without ground cannot be reached
      float ux = dx / len, uz = dz / len, px = -uz, pz = ux;
      float[] ha = handle(a, ax, az, bx, bz, len), hb = handle(b, bx, bz, ax, az, len);
      float bestC = 0, bestCost = Float.MAX_VALUE;
      float[] tries = { 0, .22f, -.22f, .44f, -.44f };
      // jitter lies in -0.1 to 0.099. For example h 250 gives (50 - 100) / 100 × 0.1 = -0.05;
      // mayReach() gets the same h.
      float jitter = ((h % 200) - 100) / 100f * .1f;
      for (float t0 : tries) {
        // The first try is always costed. The rest are skipped once one costs GOOD_ENOUGH or less,
        // so a cheap straight curve wins outright.
        if (bestCost <= GOOD_ENOUGH)
          break;
        // The offset is a fraction of the length, kept within 80 blocks. Try .44 with jitter .05
        // on a 200-block span gives 98, which is clamped to 80.
        float c = Math.max(-80, Math.min(80, (t0 + jitter) * len));
        // bending costs
        float cost = Math.abs(c) / len * 18;
        // so do climbing, covered ground, void and ocean along the curve
        int prev = Integer.MIN_VALUE;
        // There are 17 samples. Each block climbed between samples costs 1.5, water two or more
        // deep 30, void 40 and an ocean biome 200. Bending costs 18 times offset over length, so
        // 44 on a 200-block span costs 3.96.
        for (int q = 0; q <= 16; q++) {
          float[] pt = cubic(ax, az, ha, hb, bx, bz, px * c, pz * c, q / 16f);
          int sx = Math.round(pt[0]), sz = Math.round(pt[1]), g = floor(sx, sz), w = surface(sx, sz);
          if (prev != Integer.MIN_VALUE)
            cost += Math.abs(g - prev) * 1.5f;
          prev = g;
          if (w - g >= 2)
            cost += 30;
          if (sky && w <= level.method_31607() + 1)
            cost += 40;
          if (biome(sx, g, sz).method_40220(class_6908.field_36509))
            cost += 200;
        }
        if (cost < bestCost) {
          bestCost = cost;
          bestC = c;
        }
      }
      float ox = px * bestC, oz = pz * bestC;
      // phase runs from 0 to 6.27, about one full turn of the sway wave.
      float phase = ((h >>> 8) % 628) / 100f;
      float waves = Math.max(1, Math.round(len / 70)); // about one sway per 70 blocks
      List<float[]> pts = new ArrayList<>();
      // About four samples per block. A point is kept each time the swayed path has moved a block,
      // so n is close to the length in blocks.
      int steps = (int) (len * 4) + 8;
      float lx = ax, lz = az, walked = 0;
      pts.add(new float[] { ax, az });
      for (int q = 1; q <= steps; q++) {
        float t = (float) q / steps;
        float[] pt = cubic(ax, az, ha, hb, bx, bz, ox, oz, t);
        float[] tg = tangent(ax, az, ha, hb, bx, bz, ox, oz, t);
        float tl = Math.max(.001f, (float) Math.sqrt(tg[0] * tg[0] + tg[1] * tg[1]));
        float ends = (float) Math.sin(Math.PI * t);
        // sin² fades the 2.2-block sway to zero at both ends, so the road still meets each node
        // where the curve does.
        float sway = 2.2f * ends * ends * (float) Math.sin(Math.TAU * waves * t + phase);
        float fx = pt[0] - tg[1] / tl * sway, fz = pt[1] + tg[0] / tl * sway;
        walked += (float) Math.sqrt((fx - lx) * (fx - lx) + (fz - lz) * (fz - lz));
        lx = fx;
        lz = fz;
        if (walked >= 1 || q == steps) {
          pts.add(new float[] { fx, fz });
          walked = 0;
        }
      }
      int n = pts.size();
      Edge e = new Edge(a, b, highway);
      // trails lead to or from empty nodes, never on highways or tuned grids
      e.trail = !tuned && cfg.trails() && !highway && (!a.settled() || !b.settled());
      e.n = n;
      e.x = new float[n];
      e.z = new float[n];
      for (int k = 0; k < n; k++) {
        e.x[k] = pts.get(k)[0];
        e.z[k] = pts.get(k)[1];
      }
      float[] ground = new float[n];
      int[] water = new int[n]; // water surface level, or zero on dry land
      boolean[] river = new boolean[n], ocean = new boolean[n], barred = new boolean[n], voids = new boolean[n];
      Style[] style = new Style[n];
      int prev = -1;
      int bottom = level.method_31607() + 1;
      // sample every few steps and interpolate between
      for (int k = 0; k < n; k++)
        if (k % (tuned ? 2 : 4) == 0 || k == n - 1) {
          int sx = Math.round(e.x[k]), sz = Math.round(e.z[k]);
          int g = floor(sx, sz), w = surface(sx, sz);
          ground[k] = g;
          water[k] = w - g >= 1 ? w : 0;
          voids[k] = sky && w <= bottom;
          for (int q = prev + 1; q < k && prev >= 0; q++) {
            float f = (float) (q - prev) / (k - prev);
            // no interpolating across the edge of a void
            ground[q] = voids[prev] != voids[k] ? ground[f < .5f ? prev : k] : ground[prev] + (ground[k] - ground[prev]) * f;
            water[q] = f < .5f ? water[prev] : water[k];
            voids[q] = f < .5f ? voids[prev] : voids[k];
          }
          prev = k;
        }
      // a void is crossed like water, at a level running from the highest ground on one rim to
      // that on the other
      for (int k = 0; k < n; ) {
        if (!voids[k]) {
          k++;
          continue;
        }
        int q = k;
        while (q < n && voids[q])
          q++;
        float l = bottom, r = bottom;
        for (int t = Math.max(0, k - 12); t < k; t++)
          l = Math.max(l, ground[t]);
        for (int t = q; t < Math.min(n, q + 12); t++)
          r = Math.max(r, ground[t]);
        // With ground on only one rim, both rims take it. With ground on neither, both stay at the
        // bottom.
        if (l <= bottom)
          l = r;
        if (r <= bottom)
          r = l;
        // The void's ground drops below the bottom, so every step is a crossing. The water level
        // ramps from l to r: rims of 70 and 60 over a 9-step void give 68 at the first step and 60
        // at the last, with the deck two above.
        for (int t = k; t < q; t++) {
          ground[t] = bottom - 1;
          water[t] = Math.round(l + (r - l) * (t - k + 1) / (q - k + 1)) - 1;
        }
        k = q;
      }
      // biomes are read every eight steps
      for (int k = 0; k < n; k += 8) {
        int sx = Math.round(e.x[k]), sz = Math.round(e.z[k]);
        var bio = biome(sx, (int) ground[k], sz);
        Style st = style(bio);
        boolean riv = bio.method_40220(class_6908.field_36511), oc = bio.method_40220(class_6908.field_36509), bar = cfg.barred(bio);
        for (int q = k; q < Math.min(n, k + 8); q++) {
          style[q] = st;
          river[q] = riv;
          ocean[q] = oc;
          barred[q] = bar;
        }
      }
      boolean[] wet = new boolean[n], blocked = new boolean[n];
      for (int k = 0; k < n; k++) {
        int depth = water[k] == 0 ? 0 : water[k] - Math.round(ground[k]);
        wet[k] = depth >= 1;
        // Wet ocean steps, barred biomes, and any wet step when bridges are off cannot carry road.
        blocked[k] = ocean[k] && depth >= 1 || barred[k] || !cfg.bridges() && depth >= 1;
      }
      // wet stretches reach three steps further on either side
      boolean[] wetRaw = wet.clone();
      // Wetness spreads from wetRaw, not from wet, so the widening is three steps and does not
      // chain along the road. An added step takes the highest water level next to it.
      for (int k = 0; k < n; k++) {
        if (!wetRaw[k])
          continue;
        for (int q = Math.max(0, k - 3); q <= Math.min(n - 1, k + 3); q++)
          if (!wetRaw[q]) {
            wet[q] = true;
            water[q] = Math.max(water[q], water[k]);
          }
      }
      // A wet run longer than 72 steps, or 160 in sky levels, is blocked whole.
      int run = 0;
      for (int k = 0; k < n; k++) {
        run = wet[k] ? run + 1 : 0;
        // too long a crossing is blocked
        if (run > (sky ? 160 : 72))
          for (int q = k - run + 1; q <= k; q++)
            blocked[q] = true;
      }
      // nothing from six steps before the first blocked step to six after the last is live
      boolean[] live = new boolean[n];
      int firstBlocked = -1, lastBlocked = -1;
      for (int k = 0; k < n; k++)
        if (blocked[k]) {
          if (firstBlocked < 0)
            firstBlocked = k;
          lastBlocked = k;
        }
      // inside a place only void steps are live; soft steps blend into the place; entry steps lie
      // in the outer part of a place without a gate
      boolean[] soft = new boolean[n], entry = new boolean[n];
      for (int k = 0; k < n; k++) {
        // One blocked step anywhere takes out everything from six steps before the first blocked
        // step to six after the last. With blocked steps at 50 and 300, steps 44 to 306 are all
        // dead.
        boolean ok = firstBlocked < 0 || k < firstBlocked - 6 || k > lastBlocked + 6;
        float da = dist(e.x[k], e.z[k], ax, az), db = dist(e.x[k], e.z[k], bx, bz);
        boolean inA = a.settled() && inside(a, e.x[k], e.z[k]), inB = b.settled() && inside(b, e.x[k], e.z[k]);
        // Inside a place only void steps stay live, so a road over void carries on.
        live[k] = ok && (!(inA || inB) || voids[k]);
        soft[k] = a.settled() && a.toPlace(e.x[k], e.z[k]) < BLEND || b.settled() && b.toPlace(e.x[k], e.z[k]) < BLEND;
        // Entry steps lie inside a gateless place from 45% of its radius outward. For radius 40
        // that is 18 to 40 blocks from the centre.
        entry[k] = ok && (inA && !a.faced() && da >= a.radius() * .45f || inB && !b.faced() && db >= b.radius() * .45f);
      }
      // live runs shorter than ten steps are dropped
      for (int k = 0; k < n;) {
        if (!live[k]) {
          k++;
          continue;
        }
        int q = k;
        while (q < n && live[q])
          q++;
        if (q - k < 10)
          for (int r = k; r < q; r++)
            live[r] = false;
        k = q;
      }
      float[] tgt = new float[n], need = new float[n];
      for (int k = 0; k < n; k++) {
        float sum = 0;
        int cnt = 0;
        for (int q = Math.max(0, k - 3); q <= Math.min(n - 1, k + 3); q++) {
          // A seven-step average of the height to follow, taking wet steps at water plus two.
          sum += wet[q] ? water[q] + 2 : ground[q];
          cnt++;
        }
        tgt[k] = sum / cnt;
        // over water the deck stays two above it
        need[k] = wet[k] ? water[k] + 2 : -1e9f;
      }
      // limit the slope in both directions
      float[] up = tgt.clone(), down = tgt.clone(), wetMin = need.clone();
      // up is pulled down and down pushed up, in both passes, so neither changes by more than
      // SLOPE per step; their mean follows the ground within that slope. wetMin spreads each
      // step's need outward, falling by SLOPE per step: a need of 66 at step 10 still asks for
      // 65.1 at step 12.
      for (int k = 1; k < n; k++) {
        up[k] = Math.min(up[k], up[k - 1] + SLOPE);
        down[k] = Math.max(down[k], down[k - 1] - SLOPE);
        wetMin[k] = Math.max(wetMin[k], wetMin[k - 1] - SLOPE);
      }
      for (int k = n - 2; k >= 0; k--) {
        up[k] = Math.min(up[k], up[k + 1] + SLOPE);
        down[k] = Math.max(down[k], down[k + 1] - SLOPE);
        wetMin[k] = Math.max(wetMin[k], wetMin[k + 1] - SLOPE);
      }
      // The mean and wetMin each change by at most SLOPE per step, so their maximum does too.
      float[] s = new float[n];
      for (int k = 0; k < n; k++)
        s[k] = Math.max((up[k] + down[k]) / 2, wetMin[k]);
      int atA = -1, atB = -1;
      for (int k = 0; k < n; k++) {
        if (live[k] && atA < 0 && a.settled())
          atA = k;
        if (live[k] && b.settled())
          atB = k;
      }
      // The road meets a levelled node at its ground. Otherwise it meets the ground of the first
      // live step, raised for water. A settled end with no live step adds no pull.
      float endA = atA < 0 ? 0 : levelled(a) ? a.ground() : Math.max(ground[atA], wetMin[atA]);
      float endB = atB < 0 ? 0 : levelled(b) ? b.ground() : Math.max(ground[atB], wetMin[atB]);
      // Each settled end clamps s into a cone around its height. An end at 70 seen from ten steps
      // away keeps s within 65.5 to 74.5.
      for (int k = 0; k < n; k++) {
        if (atA >= 0) // ease toward a place's height from its first live step
          s[k] = Math.max(endA - SLOPE * Math.abs(k - atA), Math.min(endA + SLOPE * Math.abs(k - atA), s[k]));
        if (atB >= 0)
          s[k] = Math.max(endB - SLOPE * Math.abs(k - atB), Math.min(endB + SLOPE * Math.abs(k - atB), s[k]));
      }
      // an empty node pulls the road to its ground, five steps from its end on
      for (int k = 0; k < n; k++) {
        // An empty end holds the road at its ground for five steps, then widens the cone by SLOPE
        // per step.
        if (!a.settled())
          s[k] = Math.max(a.ground() - SLOPE * Math.max(0, k - 5), Math.min(a.ground() + SLOPE * Math.max(0, k - 5), s[k]));
        int kb = n - 1 - k;
        if (!b.settled())
          s[k] = Math.max(b.ground() - SLOPE * Math.max(0, kb - 5), Math.min(b.ground() + SLOPE * Math.max(0, kb - 5), s[k]));
      }
      byte[] mode = new byte[n];
      // Soft steps are always normal road. Otherwise a wet step or one 4.5 above ground is bridge,
      // and one 5.5 below ground is tunnel.
      for (int k = 0; k < n; k++)
        mode[k] = soft[k] ? NORMAL : wet[k] || s[k] - ground[k] >= 4.5f ? BRIDGE : ground[k] - s[k] >= 5.5f ? TUNNEL : NORMAL;
      if (!cfg.tunnels())
        for (int k = 0; k < n; k++)
          if (mode[k] == TUNNEL)
            mode[k] = NORMAL;
      // drop tunnels and bridges too short to stand for themselves
      smoothRuns(mode, TUNNEL, 6);
      smoothRuns(mode, BRIDGE, 3);
      // bridges reach two steps further on each side, and short gaps between bridges are closed
      for (int k = 0; k < n; k++)
        if (mode[k] == BRIDGE) {
          int q = k;
          while (q < n && mode[q] == BRIDGE)
            q++;
          for (int r = Math.max(0, k - 2); r < k; r++)
            if (mode[r] == NORMAL)
              mode[r] = BRIDGE;
          for (int r = q; r < Math.min(n, q + 2); r++)
            if (mode[r] == NORMAL)
              mode[r] = BRIDGE;
          // If another bridge starts two to six steps after this run's end, the steps between join
          // the bridge.
          int gap = q + 2;
          while (gap < n && mode[gap] == NORMAL && gap < q + 7)
            gap++;
          if (gap < n && gap < q + 7 && mode[gap] == BRIDGE)
            for (int r = q; r < gap; r++)
              mode[r] = BRIDGE;
          // Scanning resumes past the two steps just added, so they are not widened again.
          k = Math.max(k, q + 1);
        }
      float[] toPlace = new float[n], hw = new float[n];
      boolean[] royal = new boolean[n];
      for (int k = 0; k < n; k++) {
        float da = a.settled() ? a.toPlace(e.x[k], e.z[k]) : 1e9f;
        float db = b.settled() ? b.toPlace(e.x[k], e.z[k]) : 1e9f;
        toPlace[k] = Math.min(da, db);
        // near a grand place
        royal[k] = da < 72 && a.grand() || db < 72 && b.grand();
        // The width setting multiplies these values. Normal road is 2.5, or 1.5 in narrow woods.
        // It is 3.5 within 44 blocks of a place or near a grand one, 2 on narrow highways, 2, 1 or
        // 1.5 on trails, and at most 2.5 in tunnels. under() reads hw as a distance from the
        // centre line.
        float w = narrow(style[k], cfg) ? 1.5f : 2.5f;
        if (e.trail) // trails are narrower
          w = toPlace[k] < 44 ? 2f : narrow(style[k], cfg) ? 1f : 1.5f;
        else if (toPlace[k] < 44 || royal[k])
          w = 3.5f;
        else if (highway && narrow(style[k], cfg))
          w = 2f;
        if (mode[k] == TUNNEL)
          w = Math.min(w, 2.5f); // tunnels stay narrow
        hw[k] = w * cfg.width();
      }
      // the width is smoothed over 21 steps
      float[] sm = new float[n];
      // A 21-step moving average, shorter near the ends, so width changes spread over about 20
      // steps.
      for (int k = 0; k < n; k++) {
        float sum = 0;
        int cnt = 0;
        for (int q = Math.max(0, k - 10); q <= Math.min(n - 1, k + 10); q++) {
          sum += hw[q];
          cnt++;
        }
        sm[k] = sum / cnt;
      }
      boolean[] stone = new boolean[n];
      for (int k = 0; k < n; k++)
        if (mode[k] == BRIDGE) { // stone bridges for highways, high or dry crossings and grand roads
          int q = k;
          float high = 0;
          boolean dry = false;
          while (q < n && mode[q] == BRIDGE) {
            high = Math.max(high, s[q] - ground[q]);
            dry |= style[q] == Style.DESERT || style[q] == Style.BADLANDS || style[q] == Style.STONE;
            q++;
          }
          // Decided for the whole run, from its first step's royal flag, its greatest height over
          // ground and any dry style along it.
          boolean st = highway || high > 8 || dry || royal[k];
          for (int r = k; r < q; r++)
            stone[r] = st;
          k = q;
        }
      e.s = s;
      e.hw = sm;
      e.ground = ground;
      e.mode = mode;
      e.style = style;
      e.live = live;
      e.royal = royal;
      e.stone = stone;
      e.toPlace = toPlace;
      e.soft = soft;
      e.entry = entry;
      int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
      boolean any = false;
      for (int k = 0; k < n; k++)
        if (live[k]) {
          any = true;
          minX = Math.min(minX, (int) Math.floor(e.x[k]));
          maxX = Math.max(maxX, (int) Math.ceil(e.x[k]));
          minZ = Math.min(minZ, (int) Math.floor(e.z[k]));
          maxZ = Math.max(maxZ, (int) Math.ceil(e.z[k]));
        }
      if (!any)
        return null; // nothing live
      // Padded by 20 blocks, the margin mayReach() allows for.
      e.minX = minX - 20;
      e.maxX = maxX + 20;
      e.minZ = minZ - 20;
      e.maxZ = maxZ + 20;
      return e;
    }
  }

  /** Is a point inside a place, where the road does not run. */
  private static boolean inside(Node n, float x, float z) {
    if (!n.faced())
      return dist(x, z, n.x(), n.z()) < n.radius();
    // with a gate: the gate spot itself, and the place's body away from the gate
    float g = dist(x, z, n.gx(), n.gz());
    // The ring from 1.5 to 6 blocks around a gate counts as outside, so the road can run up to the
    // gate. The body counts only within four blocks less than the radius.
    return g < 1.5f || g > 6 && dist(x, z, n.x(), n.z()) < n.radius() - 4;
  }

  /** Turn runs of a mode shorter than min back to normal road. */
  private static void smoothRuns(byte[] mode, byte kind, int min) {
    for (int k = 0; k < mode.length;) {
      if (mode[k] != kind) {
        k++;
        continue;
      }
      int q = k;
      while (q < mode.length && mode[q] == kind)
        q++;
      if (q - k < min)
        for (int r = k; r < q; r++)
          mode[r] = NORMAL;
      k = q;
    }
  }

  static float[] cubic(float ax, float az, float[] ha, float[] hb, float bx, float bz, float ox, float oz, float t) {
    float u = 1 - t;
    float w0 = u * u * u, w1 = 3 * u * u * t, w2 = 3 * u * t * t, w3 = t * t * t;
    // Both inner control points move by (ox, oz), so the middle of the curve moves by 0.75 of the
    // offset. At t 0.5 their weights are 0.375 each.
    return new float[] {
      w0 * ax + w1 * (ha[0] + ox) + w2 * (hb[0] + ox) + w3 * bx,
      w0 * az + w1 * (ha[1] + oz) + w2 * (hb[1] + oz) + w3 * bz };
  }

  static float[] tangent(float ax, float az, float[] ha, float[] hb, float bx, float bz, float ox, float oz, float t) {
    float u = 1 - t;
    float c1x = ha[0] + ox, c1z = ha[1] + oz, c2x = hb[0] + ox, c2z = hb[1] + oz;
    return new float[] {
      3 * u * u * (c1x - ax) + 6 * u * t * (c2x - c1x) + 3 * t * t * (bx - c2x),
      3 * u * u * (c1z - az) + 6 * u * t * (c2z - c1z) + 3 * t * t * (bz - c2z) };
  }

  static float segment(float px, float pz, float ax, float az, float bx, float bz) {
    float dx = bx - ax, dz = bz - az, l2 = dx * dx + dz * dz;
    // The projection is clamped to the segment; a zero-length segment measures to a.
    float t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (pz - az) * dz) / l2));
    return dist(px, pz, ax + t * dx, az + t * dz);
  }

  static float dist(float x0, float z0, float x1, float z1) {
    float dx = x1 - x0, dz = z1 - z0;
    return (float) Math.sqrt(dx * dx + dz * dz);
  }

  // == Deterministic mixing ==============================================================

  static long mix(long x) {
    x ^= x >>> 33;
    x *= 0xff51afd7ed558ccdL;
    x ^= x >>> 33;
    x *= 0xc4ceb9fe1a85ec53L;
    x ^= x >>> 33;
    return x;
  }

  static int hash(long seed, int a, int b, int salt) {
    // Masked to 31 bits, so the result is never negative and hash % m lies in 0 to m-1. The salt
    // keeps uses with the same a and b apart.
    return (int) (mix(seed ^ mix(a * 0x9E3779B97F4A7C15L ^ mix(b * 0xC2B2AE3D27D4EB4FL + salt))) & 0x7FFFFFFF);
  }

  // == Holding onto the nets ==

  private static final Map<class_3218, Optional<Net>> NETS = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Both maps hold their keys weakly, and unloaded() clears a level's entries from both, since a
   * level holds its generator.
   */
  private static final Map<class_2794, class_3218> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());

  /** Remember which level a chunk generator works for. */
  static void loaded(class_3218 level) {
    LEVELS.put(level.method_14178().method_12129(), level);
  }

  /** Forget the net and the generator of an unloaded level. */
  static void unloaded(class_3218 level) {
    NETS.remove(level);
    LEVELS.values().remove(level);
  }

  /** The world a chunk generator works for, if that world is still loaded. */
  public static @Nullable class_3218 level(class_2794 gen) {
    return LEVELS.get(gen);
  }

  /**
   * The places near a chunk, with their radius and gate; a negative reach takes every node of the
   * nine cells around it.
   */
  public static List<RoadsApi.Site> sitesNear(class_3218 level, class_1923 cp, float reach) {
    Net net = net(level);
    if (net == null)
      return List.of();
    List<RoadsApi.Site> out = new ArrayList<>();
    for (Node n : reach < 0 ? net.nodesNear(cp) : net.nodesNear(cp, cp.method_33940(), cp.method_33942(), reach)) {
      // Nodes with no place are left out. Those with a place that does not connect are listed with
      // settled false.
      if (n.place() == null)
        continue;
      Place.Gate g = n.faced() ? new Place.Gate(n.gx(), n.ground(), n.gz(), class_2350.method_10139(n.face())) : null;
      out.add(new RoadsApi.Site(n.id(), n.x(), n.z(), n.avoid(), n.settled(), g));
    }
    return out;
  }

  /** Where the built roads first reach the place of a chunk's cell, for a place without a gate. */
  public static List<class_2338> entries(class_3218 level, class_1923 cp) {
    Net net = net(level);
    if (net == null)
      return List.of();
    int i = net.cell(cp.field_9181), j = net.cell(cp.field_9180);
    Node n = net.node(i, j);
    if (!n.settled() || n.faced())
      return List.of();
    List<class_2338> out = new ArrayList<>();
    for (int[] c : net.incident(i, j)) {
      Edge e = net.edge(c[0], c[1], c[2]);
      if (e == null)
        continue;
      // Walks from this node's end of each span. Only the first live step counts, and only within
      // 40 blocks of a place.
      boolean first = n.i() == e.a.i() && n.j() == e.a.j();
      for (int t = 0; t < e.n; t++) {
        int k = first ? t : e.n - 1 - t;
        if (!e.live[k])
          continue;
        if (e.toPlace[k] < 40)
          out.add(new class_2338((int) Math.floor(e.x[k]), (int) Math.floor(e.s[k]), (int) Math.floor(e.z[k])));
        break; // the first live step only
      }
    }
    return out;
  }

  /**
   * Points every twelve steps along the built roads from one position's cell to another's,
   * shortest by steps, or empty if there is no such way nearby.
   */
  public static List<class_2338> route(class_3218 level, class_2338 from, class_2338 to) {
    Net net = net(level);
    if (net == null)
      return List.of();
    int si = net.cell(from.method_10263() >> 4), sj = net.cell(from.method_10260() >> 4);
    int gi = net.cell(to.method_10263() >> 4), gj = net.cell(to.method_10260() >> 4);
    // too far apart
    if (Math.abs(gi - si) + Math.abs(gj - sj) > 12)
      return List.of();
    // The search stays within two cells around both ends and stops after 400 polls. A span costs
    // its step count, and edge() may lay spans as it goes.
    int i0 = Math.min(si, gi) - 2, i1 = Math.max(si, gi) + 2, j0 = Math.min(sj, gj) - 2, j1 = Math.max(sj, gj) + 2;
    Map<Long, Float> dist = new HashMap<>();
    Map<Long, long[]> prev = new HashMap<>(); // previous node key, edge key that arrived
    Map<Long, Edge> byKey = new HashMap<>();
    PriorityQueue<float[]> open = new PriorityQueue<>((a, b) -> Float.compare(a[0], b[0]));
    long start = ((long) si << 32) ^ (sj & 0xFFFFFFFFL), goal = ((long) gi << 32) ^ (gj & 0xFFFFFFFFL);
    dist.put(start, 0f);
    open.add(new float[] { 0, si, sj });
    int seen = 0;
    while (!open.isEmpty() && seen++ < 400) {
      float[] cur = open.poll();
      int i = (int) cur[1], j = (int) cur[2];
      long key = ((long) i << 32) ^ (j & 0xFFFFFFFFL);
      // Stale queue entries, left behind when a node was later reached more cheaply, are skipped.
      if (cur[0] > dist.getOrDefault(key, Float.MAX_VALUE))
        continue;
      if (key == goal)
        break;
      for (int[] c : net.incident(i, j)) {
        Edge e = net.edge(c[0], c[1], c[2]);
        if (e == null)
          continue;
        Node o = e.a.i() == i && e.a.j() == j ? e.b : e.a;
        if (o.i() < i0 || o.i() > i1 || o.j() < j0 || o.j() > j1)
          continue;
        long ok = ((long) o.i() << 32) ^ (o.j() & 0xFFFFFFFFL);
        float d = cur[0] + e.n;
        if (d >= dist.getOrDefault(ok, Float.MAX_VALUE))
          continue;
        long ek = ((long) c[0] << 34) ^ ((long) (c[1] & 0x3FFFFFFF) << 2) ^ c[2];
        byKey.put(ek, e);
        dist.put(ok, d);
        prev.put(ok, new long[] { key, ek });
        open.add(new float[] { d, o.i(), o.j() });
      }
    }
    // Start and goal in the same cell give an empty list, since no step ever arrives at the goal.
    if (!prev.containsKey(goal))
      return List.of();
    // walk back from the goal, then along each span in travel direction
    List<long[]> legs = new ArrayList<>();
    // legs fills front first by inserting at 0.
    for (long n = goal; n != start; n = prev.get(n)[0])
      legs.add(0, new long[] { prev.get(n)[0], prev.get(n)[1] });
    List<class_2338> out = new ArrayList<>();
    for (long[] leg : legs) {
      Edge e = byKey.get(leg[1]);
      int fi = (int) (leg[0] >> 32), fj = (int) leg[0];
      boolean forward = e.a.i() == fi && e.a.j() == fj;
      // Points every 12 steps from the end travelled from. Dead steps are skipped, leaving gaps
      // where the road is not live.
      for (int t = 0; t < e.n; t += 12) {
        int k = forward ? t : e.n - 1 - t;
        if (e.live[k])
          out.add(new class_2338((int) Math.floor(e.x[k]), (int) Math.ceil(e.s[k]), (int) Math.floor(e.z[k])));
      }
    }
    return out;
  }

  /**
   * The nearest live road step within reach that is at least fromPlaces from a place, as x,
   * height, z and the road's direction there.
   */
  public static @Nullable double[] nearest(class_3218 level, class_2338 at, int reach, int fromPlaces) {
    Net net = net(level);
    if (net == null)
      return null;
    double[] best = null;
    // Distances are compared squared; reach 32 keeps steps under 1024.
    double bestD = (double) reach * reach;
    for (Edge e : net.near(new class_1923(at))) {
      for (int k = 0; k < e.n; k += 2) {
        if (!e.live[k] || e.toPlace[k] < fromPlaces)
          continue;
        double dx = e.x[k] - at.method_10263(), dz = e.z[k] - at.method_10260();
        double d = dx * dx + dz * dz;
        if (d >= bestD)
          continue;
        bestD = d;
        // direction from this step to the next
        int k2 = Math.min(e.n - 1, k + 1), k1 = Math.max(0, k2 - 1);
        // The direction runs from this step to the next, or from the one before at the last step,
        // normalised.
        double tx = e.x[k2] - e.x[k1], tz = e.z[k2] - e.z[k1], tl = Math.max(1e-4, Math.sqrt(tx * tx + tz * tz));
        best = new double[] { e.x[k], e.s[k], e.z[k], tx / tl, tz / tl };
      }
    }
    return best;
  }

  /** The style and mode of the road under a point. */
  record Spot(Style style, byte mode) {}

  /** The road step under a position, within its width and 2.5 blocks of its height. */
  static @Nullable Spot under(class_3218 level, double px, double py, double pz) {
    Net net = net(level);
    if (net == null)
      return null;
    Spot best = null;
    double bestD = Double.MAX_VALUE;
    for (Edge e : net.near(new class_1923(class_2338.method_49637(px, py, pz)))) {
      if (px < e.minX || px > e.maxX || pz < e.minZ || pz > e.maxZ)
        continue;
      for (int k = 0; k < e.n; k++) {
        if (!e.live[k])
          continue;
        double dx = e.x[k] - px, dz = e.z[k] - pz, d = dx * dx + dz * dz, r = e.hw[k] + .7;
        // The step counts if it is within its half width plus 0.7 across and within 2.5 up or down
        // from the deck.
        if (d < bestD && !(d > r * r) && !(Math.abs(py - e.s[k]) > 2.5)) {
          bestD = d;
          best = new Spot(e.style[k], e.mode[k]);
        }
      }
    }
    return best;
  }

  /** The nearest node of a structure, searched ring by ring of cells around a position. */
  public static @Nullable class_2338 nearestPlace(class_3218 level, class_2338 from, class_2960 structure, int rings) {
    Net net = net(level);
    if (net == null)
      return null;
    int ci = net.cell(from.method_10263() >> 4), cj = net.cell(from.method_10260() >> 4);
    class_2338 best = null;
    // Stops after the first ring holding a match; within that ring, the nearest by block distance
    // wins.
    for (int ring = 0; ring <= rings && best == null; ring++)
      for (int di = -ring; di <= ring; di++)
        for (int dj = -ring; dj <= ring; dj++) {
          if (Math.max(Math.abs(di), Math.abs(dj)) != ring)
            continue;
          Node n = net.node(ci + di, cj + dj);
          if (structure.equals(n.id())) {
            class_2338 at = new class_2338(n.x(), n.ground(), n.z());
            if (best == null || at.method_10262(from) < best.method_10262(from))
              best = at;
          }
        }
    return best;
  }

  /** The level's net, made once; null where there are no roads. */
  static @Nullable Net net(class_3218 level) {
    // The synchronized map runs make() under its lock, once per level. A level without roads
    // caches an empty Optional and is not checked again until it is unloaded.
    return NETS.computeIfAbsent(level, Roads::make).orElse(null);
  }

  /**
   * Whether roads may be laid in a dimension: any listed in the config, and the End and known
   * modded dimensions when their switch is on.
   */
  static boolean enabled(class_3218 l) {
    String dim = l.method_27983().method_29177().toString();
    if (RoadsConfig.DIMENSIONS.get().stream().anyMatch(dim::equals))
      return true;
    return switch (dim) {
      case "minecraft:the_end" -> RoadsConfig.END.get();
      case "twilightforest:twilight_forest" -> RoadsConfig.TWILIGHT.get();
      case "aether:the_aether" -> RoadsConfig.AETHER.get();
      case "ad_astra:moon", "ad_astra:mars", "ad_astra:venus", "ad_astra:mercury", "ad_astra:glacio" -> RoadsConfig.PLANETS.get();
      case "undergarden:undergarden" -> RoadsConfig.UNDERGARDEN.get();
      default -> false;
    };
  }

  private static Optional<Net> make(class_3218 l) {
    if (!RoadsConfig.ENABLED.get())
      return Optional.empty();
    if (!enabled(l))
      return Optional.empty();
    Settings cfg = Settings.read();
    String named = RoadsConfig.GRID.get().trim();
    // The config's grid wins over one asked for through the API; the API's fallback rule only
    // applies to the API's own set.
    RoadsApi.Grid asked = RoadsApi.grid();
    class_2960 setId = !named.isEmpty() ? class_2960.method_12829(named) : asked != null ? asked.structureSet() : null;
    // The API's fallback and joinOthers apply only when the set in use is the API's own.
    boolean mine = asked != null && asked.structureSet().equals(setId);
    PlaceRule fallback = mine ? asked.fallback() : null;
    if (setId != null) {
      Optional<class_6880.class_6883<class_7059>> set = l.method_30349().method_30530(class_7924.field_41248).method_46746(class_5321.method_29179(class_7924.field_41248, setId));
      if (set.isPresent() && set.get().comp_349().comp_511() instanceof class_6872 p)
        // other sets join unless the API's grid keeps to itself
        return Optional.of(new Net(l, cfg, set.get().comp_349(), p, fallback, !mine || asked.joinOthers()));
      VaskarRoads.LOG.warn("Roads: {} is no random_spread structure set, the roads lay a grid of their own", setId);
    }
    // otherwise a random-spread grid of the roads' own
    int cell = RoadsConfig.CELL_SIZE.get();
    class_6872 own = new class_6872(cell, Math.max(1, cell / 4), class_6873.field_36421, 0x524F4144 /* ROAD */);
    return Optional.of(new Net(l, cfg, null, own, null, true));
  }
}
