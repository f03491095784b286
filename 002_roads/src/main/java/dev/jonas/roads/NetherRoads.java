/*
 * Lays roads between connected structures of one level. Net finds nodes in cells of CELL by CELL
 * chunks and pairs them with joined. lay bends a cubic curve around obstacles and resamples it to
 * about one point per block, then heights and modes give each point a height and a road, bridge,
 * tunnel or causeway mode. Noise columns, cells and spans are each cached in concurrent maps, and
 * each map is cleared whole once it passes a size. net builds one Net per level on first request
 * and keeps it in a weak map until unloaded removes it; under reads the mode beneath a position.
 */
package dev.jonas.roads;

import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.PlaceRule;
import dev.jonas.roads.api.RoadsApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2919;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_4966;
import net.minecraft.class_5321;
import net.minecraft.class_5820;
import net.minecraft.class_6862;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_7059;
import net.minecraft.class_7138;
import net.minecraft.class_7869;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Roads between connected structures in the Nether: a cache of noise columns, the spans
 * laid between places, and the road, bridge, tunnel and causeway modes along them.
 */
public final class NetherRoads {

   private NetherRoads() {
   }

   /**
    * Membership in this tag decides which structures take part: Net keeps a structure set only if
    * some member carries it, and node drops a position whose built member lacks it.
    */
   static final class_6862<class_3195> CONNECTED = class_6862.method_40092(class_7924.field_41246, VaskarRoads.id("nether_connected"));

   /** Keep-out radii for vanilla Nether places that have no rule of their own. */
   static final Map<String, Integer> VANILLA = Map.of(
      "minecraft:fortress", 40,
      "minecraft:bastion_remnant", 30,
      "minecraft:ruined_portal_nether", 8);

   /**
    * Mode codes stored per sample in Way.mode and returned by under.
    */
   static final byte ROAD = 0, BRIDGE = 1, TUNNEL = 2, CAUSEWAY = 3;

   /**
    * Cell side in chunks, so one cell covers 256 by 256 blocks.
    */
   static final int CELL = 16;
   static final int SEA = 32, OVER_SEA = SEA + 2, LOW = 33, HIGH = 48;
   static final int SPAN_SEA = 40, ARCHES = 39, FLAT = 10, TRUNK = 14;
   /**
    * LAND is a marker height, never a real y: it tells heights to take the land at the span's end
    * through landAt.
    */
   static final int FAR = 1000, LAND = Integer.MIN_VALUE;

   /**
    * gx and gz hold the gate's block position when the place has a gate, else the centre itself
    * with face -1; avoid is the place's radius.
    */
   record Node(int x, int z, class_2960 id, Place place, int ground,
               int gx, int gz, int face, int avoid) {
      boolean faced() { return face >= 0; }
      boolean onLand() { return ground == LAND; }
      boolean grand() { return place.grand(); }
      /**
       * Packs x into the high 32 bits and z into the low 32, so distinct positions give distinct
       * keys; x=1, z=-1 gives 0x1_FFFFFFFF.
       */
      long key() { return ((long) x << 32) ^ (z & 0xffffffffL); }
   }

   /** A laid span between two nodes, sampled about once per block. */
   static final class Way {
      final Node a, b;
      /**
       * x, z, s, mode and hw are parallel arrays of length n running from a's end to b's end; s
       * holds each sample's road height.
       */
      int n;
      float[] x, z, s;
      byte[] mode;
      float[] hw; // per-sample half-width, wider near a grand place
      /**
       * Floored block bounds of all samples, filled by lay and used for the quick box tests in
       * near and under.
       */
      int minX, maxX, minZ, maxZ;

      Way(Node a, Node b) {
         this.a = a;
         this.b = b;
      }
   }

   /** One column's solid and lava blocks over y in [16, 144). */
   record Col(long s0, long s1, long l0, long l1) {
      static final int BASE = 16;

      /**
       * Bit i of the 128 covers y = BASE + i: y 16 is bit 0 of s0, y 80 is bit 0 of s1.
       */
      boolean solid(int y) {
         int i = y - BASE;
         // Out-of-range heights count as solid, so a road is never laid through them, while lava
         // reads as absent there.
         if (i < 0) return true; // below the sampled range
         if (i >= 128) return true; // above the sampled range
         return ((i < 64 ? s0 >>> i : s1 >>> (i - 64)) & 1L) != 0;
      }

      boolean lava(int y) {
         int i = y - BASE;
         if (i < 0 || i >= 128) return false;
         return ((i < 64 ? l0 >>> i : l1 >>> (i - 64)) & 1L) != 0;
      }

      /** Lava just below sea level with open air at it: a lava lake. */
      boolean sea() {
         // Checks y 31 for lava, y 32 for neither solid nor lava.
         return lava(SEA - 1) && !solid(SEA) && !lava(SEA);
      }

      /** The lowest y in [from, to] on solid, lava-free ground with three open blocks; -1 if none. */
      int floor(int from, int to) {
         for (int y = from; y <= to; y++) {
            // A floor needs a solid, lava-free block below, no lava at y, and three non-solid
            // blocks at y, y+1 and y+2.
            if (!solid(y - 1) || lava(y - 1) || solid(y) || solid(y + 1) || solid(y + 2) || lava(y)) continue;
            return y;
         }
         return -1;
      }
   }

   /**
    * The per-level road network; every query goes through the caches here, so repeated chunk
    * requests reuse the same nodes, spans and columns.
    */
   static final class Net {
      final class_3218 level;
      final long seed;
      final class_2794 gen;
      final class_7138 rs;
      final class_7869 state;
      final int reach;

      private record Source(class_7059 set, class_6872 p) {
      }

      /** Places of a set without a spread grid, as reported through the API. */
      private record Fixed(class_7059 set, List<class_1923> at) {
      }

      /**
       * Sets with a spread grid, whose places find computes from the seed.
       */
      private final List<Source> sources = new ArrayList<>();
      /**
       * Sets without a spread grid, with the chunk positions the API reported, copied once at
       * construction.
       */
      private final List<Fixed> fixed = new ArrayList<>();
      private final Map<Long, List<Node>> cells = new ConcurrentHashMap<>();
      private final Map<Long, Optional<Way>> ways = new ConcurrentHashMap<>();
      private final Map<Long, Col> columns = new ConcurrentHashMap<>();

      Net(class_3218 level) {
         this.level = level;
         this.seed = level.method_8412();
         this.gen = level.method_14178().method_12129();
         this.rs = level.method_14178().method_41248();
         this.state = level.method_14178().method_46642();
         this.reach = RoadsConfig.NETHER_REACH.get();
         // Keeps only structure sets with at least one CONNECTED member; a set whose sites the API
         // cannot give or fail to answer is left out with a warning.
         class_2378<class_7059> sets = level.method_30349().method_30530(class_7924.field_41248);
         for (class_6880.class_6883<class_7059> h : sets.method_42017().toList()) {
            class_7059 s = h.comp_349();
            boolean any = false;
            for (var e : s.comp_510()) any |= e.comp_512().method_40220(CONNECTED);
            if (!any) continue;
            if (s.comp_511() instanceof class_6872 p) {
               sources.add(new Source(s, p));
            } else {
               // Not a spread grid: ask the API where the set puts its places.
               var at = RoadsApi.sites().get(h.method_40237().method_29177());
               if (at != null) try {
                  fixed.add(new Fixed(s, List.copyOf(at.in(state))));
               } catch (RuntimeException ex) {
                  VaskarRoads.LOG.warn("Nether roads: could not ask where {} puts its places", h.method_40237().method_29177(), ex);
               }
            }
         }
         VaskarRoads.LOG.info("Nether roads of {}: places of {} spread sets and {} others",
            level.method_27983().method_29177(), sources.size(), fixed.size());
      }

      Col column(int x, int z) {
         // Same packing as Node.key, with block coordinates.
         long key = ((long) x << 32) ^ (z & 0xffffffffL);
         Col c = columns.get(key);
         if (c != null) return c;
         // The cache is dropped whole rather than evicted, so memory stays bounded at the cost of
         // recomputing columns.
         if (columns.size() > 80000) columns.clear();
         // The generator's base column, from noise alone.
         class_4966 nc = gen.method_26261(x, z, level, rs);
         long s0 = 0, s1 = 0, l0 = 0, l1 = 0;
         for (int i = 0; i < 128; i++) {
            class_2680 st = nc.method_32892(Col.BASE + i);
            // A block with any fluid counts as lava, never as solid, so the two bit sets never
            // overlap at one y.
            boolean lava = !st.method_26227().method_15769();
            boolean solid = !st.method_26215() && !lava;
            if (solid) {
               if (i < 64) s0 |= 1L << i; else s1 |= 1L << (i - 64);
            }
            if (lava) {
               if (i < 64) l0 |= 1L << i; else l1 |= 1L << (i - 64);
            }
         }
         c = new Col(s0, s1, l0, l1);
         columns.put(key, c);
         return c;
      }

      class_6880<class_1959> biome(int x, int y, int z) {
         // Biome lookups use quarter-block coordinates, hence the shifts by 2.
         return gen.method_12098().method_38109(x >> 2, y >> 2, z >> 2, rs.method_42371());
      }

      /** The height a road wants at a column: just above a lava lake, else the floor between LOW and HIGH. */
      float wish(int x, int z) {
         Col c = column(x, z);
         // A lava lake gives OVER_SEA, two above SEA.
         if (c.sea()) return OVER_SEA;
         int f = c.floor(LOW, HIGH);
         return f < 0 ? Float.NaN : f; // NaN: no floor, filled in from the neighbours
      }

      /** The nodes in a cell of CELL by CELL chunks, cached. */
      List<Node> cell(int i, int j) {
         long key = ((long) i << 32) ^ (j & 0xffffffffL);
         List<Node> l = cells.get(key);
         if (l != null) return l;
         if (cells.size() > 16384) cells.clear();
         l = find(i, j);
         cells.put(key, l);
         return l;
      }

      private List<Node> find(int i, int j) {
         List<Node> out = new ArrayList<>();
         // Chunk bounds of the cell: cell i=1 spans chunks 16 to 31.
         int c0 = i * CELL, c1 = c0 + CELL - 1, d0 = j * CELL, d1 = d0 + CELL - 1;
         for (Source src : sources) {
            int sp = src.p().method_41632();
            // Visits every grid region overlapping the cell; with spacing 27 and cell 1, floorDiv
            // gives regions 0 and 1, starting at chunks 0 and 27.
            for (int a = Math.floorDiv(c0, sp); a <= Math.floorDiv(c1, sp); a++)
               for (int b = Math.floorDiv(d0, sp); b <= Math.floorDiv(d1, sp); b++) {
                  class_1923 at = src.p().method_40169(seed, a * sp, b * sp);
                  // Placement candidates falling outside the cell are left to the cell that
                  // contains them, so each place is found in exactly one cell.
                  if (at.field_9181 < c0 || at.field_9181 > c1 || at.field_9180 < d0 || at.field_9180 > d1) continue;
                  Node n = node(src.set(), at);
                  if (n != null) out.add(n);
               }
         }
         for (Fixed f : fixed) for (class_1923 at : f.at()) {
            if (at.field_9181 < c0 || at.field_9181 > c1 || at.field_9180 < d0 || at.field_9180 > d1) continue;
            Node n = node(f.set(), at);
            if (n != null) out.add(n);
         }
         // An empty result is cached as the shared empty list.
         return out.isEmpty() ? List.of() : out;
      }

      /** Picks the set's member for a position the way the world does. */
      private @Nullable Node node(class_7059 set, class_1923 cp) {
         class_6874 placement = set.comp_511();
         // Positions the set's placement rejects are dropped before any structure is tried.
         if (!placement.method_41639(state, cp.field_9181, cp.field_9180)) return null;
         List<class_7059.class_7060> list = new ArrayList<>(set.comp_510());
         // The random is seeded from the generator state's seed and the chunk, so the same
         // position always tries members in the same order.
         class_2919 r = new class_2919(new class_5820(0L));
         r.method_12663(state.method_46714(), cp.field_9181, cp.field_9180);
         int total = 0;
         for (var e : list) total += e.comp_513();
         while (!list.isEmpty() && total > 0) {
            // Weighted pick: with weights 3 and 1 (total 4), k of 0 to 2 selects the first member
            // and k of 3 the second.
            int k = r.method_43048(total);
            int l = 0;
            for (var e : list) { k -= e.comp_513(); if (k < 0) break; l++; }
            class_7059.class_7060 e = list.get(l);
            class_3195 s = e.comp_512().comp_349();
            class_3195.class_7149 ctx = new class_3195.class_7149(
               level.method_30349(), gen, gen.method_12098(), rs, level.method_14183(),
               state.method_46714(), cp, level, s.method_41607()::method_40241);
            // A structure that fails to answer counts as absent; the others in its set still get their turn.
            Optional<class_3195.class_7150> stub;
            try {
               stub = s.method_47932(ctx);
            } catch (RuntimeException ignored) {
               stub = Optional.empty();
            }
            if (stub.isPresent()) {
               // Only the first member that produces a stub is considered; if it is not CONNECTED
               // the position yields no node even when a later member would be.
               if (!e.comp_512().method_40220(CONNECTED)) return null; // this is the member the world built
               return place(e.comp_512(), cp, stub.get().comp_571().method_10264());
            }
            // A member that found no stub leaves the draw, and its weight leaves the total, so the
            // next pick is among the rest.
            list.remove(l);
            total -= e.comp_513();
         }
         return null;
      }

      private @Nullable Node place(class_6880<class_3195> s, class_1923 cp, int y) {
         // A holder without a registry key cannot be named and gives no node.
         class_2960 id = s.method_40230().map(class_5321::method_29177).orElse(null);
         if (id == null) return null;
         int x = cp.method_33940(), z = cp.method_33942();
         PlaceRule.Context ctx = new PlaceRule.Context(level, gen, rs, cp, x, z, id,
            (px, pz) -> px == x && pz == z ? y : ground(px, pz),
            (px, pz) -> px == x && pz == z ? y : ground(px, pz));
         PlaceRule rule = RoadsApi.rule(id);
         // Bastions keep their own height; the other vanilla places take the land at the road's end.
         int at = id.toString().equals("minecraft:bastion_remnant") ? y
            : VANILLA.containsKey(id.toString()) ? LAND : y;
         // A registered rule decides the place; otherwise the VANILLA radius, or the configured
         // default, is used.
         Place p = rule != null ? rule.resolve(ctx)
            : Place.of(VANILLA.getOrDefault(id.toString(), RoadsConfig.DEFAULT_RADIUS.get())).at(at);
         // A null place or one that does not connect yields no node.
         if (p == null || !p.connect()) return null;
         Place.Gate g = p.gate();
         // Ground comes from the gate's y first, then the place's level if it is not LAND, then
         // LAND for vanilla places without a rule, else the stub's y.
         int ground = g != null ? g.y() : (p.level() != LAND ? p.level()
            : rule == null && VANILLA.containsKey(id.toString()) ? LAND : y);
         if (g != null) return new Node(x, z, id, p, ground, g.x(), g.z(), g.face().method_10161(), p.radius());
         return new Node(x, z, id, p, ground, x, z, -1, p.radius());
      }

      private int ground(int x, int z) {
         Col c = column(x, z);
         if (c.sea()) return SEA;
         // Searches from SEA up to y 120; with no floor it falls back to SEA.
         int f = c.floor(SEA, HIGH + 72);
         return f < 0 ? SEA : f;
      }

      List<Node> nodesWithin(float x, float z, float r) {
         List<Node> out = new ArrayList<>();
         // With x=300 and r=100 the cell range is floor(200/256)=0 to floor(400/256)=1.
         int span = CELL * 16; // a cell is CELL chunks of 16 blocks
         for (int i = (int) Math.floor((x - r) / span); i <= (int) Math.floor((x + r) / span); i++)
            for (int j = (int) Math.floor((z - r) / span); j <= (int) Math.floor((z + r) / span); j++)
               for (Node n : cell(i, j)) if (Roads.dist(n.x(), n.z(), x, z) <= r) out.add(n);
         return out;
      }

      List<Way> near(class_1923 cp) {
         float cx = cp.method_33940(), cz = cp.method_33942();
         // Chunk coordinates are turned into block coordinates, and every node pair within 1024 of
         // that point is a candidate.
         List<Node> around = nodesWithin(cx, cz, 1024.0F);
         List<Way> out = new ArrayList<>();
         for (int u = 0; u < around.size(); u++) for (int v = u + 1; v < around.size(); v++) {
            Node a = around.get(u), b = around.get(v);
            float d = Roads.dist(a.x(), a.z(), b.x(), b.z());
            if (d > FAR) continue;
            // Skips pairs whose box, padded by half their distance plus margins and the longer
            // centre-to-gate distance, cannot reach the chunk, before way lays or looks up the
            // span.
            float pad = d * 0.5F + 40 + TRUNK + Math.max(Roads.dist(a.x(), a.z(), a.gx(), a.gz()), Roads.dist(b.x(), b.z(), b.gx(), b.gz()));
            if (cx < Math.min(a.x(), b.x()) - pad || cx > Math.max(a.x(), b.x()) + pad
               || cz < Math.min(a.z(), b.z()) - pad || cz > Math.max(a.z(), b.z()) + pad) continue;
            Way w = way(a, b);
            // The chunk, widened by 8 around its centre, is tested against the span's box with a
            // 10-block margin: the widest half-width, 6, its 2.2-block fringe and the block the
            // box's floored corners drop.
            if (w == null || cx + 8 < w.minX - 10 || cx - 8 > w.maxX + 10
               || cz + 8 < w.minZ - 10 || cz - 8 > w.maxZ + 10) continue;
            out.add(w);
         }
         return out;
      }

      /** The spans with an end within r of a point. */
      List<Way> waysAround(float x, float z, float r) {
         List<Node> around = nodesWithin(x, z, r + FAR);
         // way hands back the same cached object for a pair, so an identity set removes repeats.
         Set<Way> seen = Collections.newSetFromMap(new IdentityHashMap<>());
         for (int u = 0; u < around.size(); u++) for (int v = u + 1; v < around.size(); v++) {
            Node a = around.get(u), b = around.get(v);
            if (Roads.dist(a.x(), a.z(), b.x(), b.z()) > FAR) continue;
            // At least one end must be within r.
            if (Roads.dist(a.x(), a.z(), x, z) > r && Roads.dist(b.x(), b.z(), x, z) > r) continue;
            Way w = way(a, b);
            if (w != null) seen.add(w);
         }
         return new ArrayList<>(seen);
      }

      /** The span between two nodes, cached; null if they are not joined or it cannot be laid. */
      @Nullable Way way(Node a, Node b) {
         // Ordering by key makes (a, b) and (b, a) share one cache entry.
         if (Long.compare(a.key(), b.key()) > 0) { Node t = a; a = b; b = t; }
         long key = Roads.mix(a.key() * 31 + b.key());
         var w = ways.get(key);
         if (w != null) return w.orElse(null);
         // Failed pairs are cached as empty too, so a span that cannot be laid is not tried again
         // until the cache is cleared.
         if (ways.size() > 4096) ways.clear();
         Way made = joined(a, b) ? lay(a, b) : null;
         ways.put(key, Optional.ofNullable(made));
         return made;
      }

      private boolean joined(Node a, Node b) {
         float d = Roads.dist(a.x(), a.z(), b.x(), b.z());
         // Nodes closer than both radii plus CELL, or farther than FAR, are never joined.
         if (d < a.avoid() + b.avoid() + CELL || d > FAR) return false;
         // Beyond the configured reach, a pair joins only if one is the other's nearest node.
         if (d > reach) return nearest(a) == b.key() || nearest(b) == a.key();
         for (Node c : nodesWithin(a.x(), a.z(), d)) {
            if (c == a || c == b || c.key() == a.key() || c.key() == b.key()) continue;
            // A third node closer to both ends than they are to each other blocks the pair: at
            // distance 300, a node 200 from a and 250 from b rejects it.
            if (Math.max(Roads.dist(a.x(), a.z(), c.x(), c.z()), Roads.dist(b.x(), b.z(), c.x(), c.z())) < d) return false;
         }
         return true;
      }

      private long nearest(Node a) {
         // Returns 0 when no other node lies within FAR.
         long best = 0;
         float bd = Float.MAX_VALUE;
         for (Node c : nodesWithin(a.x(), a.z(), FAR)) {
            if (c.key() == a.key()) continue;
            float d = Roads.dist(a.x(), a.z(), c.x(), c.z());
            if (d < bd) { bd = d; best = c.key(); }
         }
         return best;
      }

      private static float[] end(Node n, Node other) {
         if (n.faced()) {
            class_2350 f = class_2350.method_10139(n.face());
            // A faced node ends TRUNK blocks out from its gate, heading along the face; the 0.5
            // puts it at the block's middle.
            return new float[]{n.gx() + 0.5F + f.method_10148() * TRUNK, n.gz() + 0.5F + f.method_10165() * TRUNK,
               f.method_10148(), f.method_10165()};
         }
         float dx = other.x() - n.x(), dz = other.z() - n.z(), l = (float) Math.sqrt(dx * dx + dz * dz);
         dx /= l; dz /= l;
         float r = n.avoid();
         // Otherwise the end sits on the avoid circle, facing the other node.
         return new float[]{n.x() + 0.5F + dx * r, n.z() + 0.5F + dz * r, dx, dz};
      }

      private @Nullable Way lay(Node a, Node b) {
         float[] ea = end(a, b), eb = end(b, a);
         float ax = ea[0], az = ea[1], bx = eb[0], bz = eb[1];
         float d = Roads.dist(ax, az, bx, bz);
         if (d < 8) return null;
         // Unit vector perpendicular to the chord, along which the curve's middle is pushed.
         float px = -(bz - az) / d, pz = (bx - ax) / d;
         List<Node> others = nodesWithin((ax + bx) / 2, (az + bz) / 2, d / 2 + 160);
         // Seven candidate bends as fractions of the chord: at d=300 the offsets are 0, ±48, ±96
         // and ±150.
         float[] bends = {0, 0.16F, -0.16F, 0.32F, -0.32F, 0.5F, -0.5F};
         // Handle length L is a third of the chord, capped at 90, so at d=300 it is 90.
         float bestCost = Float.MAX_VALUE, bestOff = 0, L = Math.min(d / 3, 90);
         for (float bend : bends) {
            float off = bend * d;
            float[] c = controls(ax, az, ea, bx, bz, eb, L, px * off, pz * off);
            float cost = 0;
            // The cost is estimated over at least 8 steps, about one per three blocks.
            int steps = Math.max(8, (int) (d / 3));
            float lx = ax, lz = az;
            for (int t = 1; t <= steps; t++) {
               float[] q = bez(c, t / (float) steps);
               float seg = Roads.dist(lx, lz, q[0], q[1]);
               lx = q[0]; lz = q[1];
               cost += seg * terrain((int) Math.floor(q[0]), (int) Math.floor(q[1]));
               for (Node o : others) {
                  float r = Roads.dist(q[0], q[1], o.x(), o.z());
                  boolean own = o.key() == a.key() || o.key() == b.key();
                  // Passing inside its own end's circle costs 40 per step; coming within 8 blocks
                  // of another place's circle costs 400.
                  if (r < o.avoid() + (own ? -1 : 8)) cost += own ? 40 : 400;
                  if (o.faced() && stretch(o, q[0], q[1], 8)) cost += 400;
               }
            }
            // Straighter curves are preferred: a bend of 0.5 at d=300 adds 45.
            cost += Math.abs(bend) * d * 0.3F;
            if (cost < bestCost) { bestCost = cost; bestOff = off; }
         }
         float[] c = controls(ax, az, ea, bx, bz, eb, L, px * bestOff, pz * bestOff);
         List<float[]> pts = new ArrayList<>();
         pts.add(new float[]{ax, az});
         // Dense sampling, then a point is kept each time one block of arc length has built up, so
         // samples end up about a block apart.
         int fine = (int) (d * 4) + 64;
         float carry = 0, lx = ax, lz = az;
         for (int t = 1; t <= fine; t++) {
            float[] q = bez(c, t / (float) fine);
            carry += Roads.dist(lx, lz, q[0], q[1]);
            lx = q[0]; lz = q[1];
            if (carry >= 1) { pts.add(q); carry -= 1; }
         }
         // The end point is added unless the last sample already lies within half a block of it.
         if (Roads.dist(pts.get(pts.size() - 1)[0], pts.get(pts.size() - 1)[1], bx, bz) > 0.5F) pts.add(new float[]{bx, bz});
         // Inserting at index 0 puts the sample TRUNK blocks back from the end point, at the gate
         // itself, first.
         if (a.faced()) for (int t = 1; t <= TRUNK; t++) pts.add(0, new float[]{ax - ea[2] * t, az - ea[3] * t});
         // For b the appended points run from the end back toward b's gate, so the span ends at
         // the gate.
         if (b.faced()) for (int t = 1; t <= TRUNK; t++) pts.add(new float[]{bx - eb[2] * t, bz - eb[3] * t});
         Way w = new Way(a, b);
         int n = w.n = pts.size();
         w.x = new float[n]; w.z = new float[n]; w.s = new float[n]; w.hw = new float[n]; w.mode = new byte[n];
         for (int k = 0; k < n; k++) { w.x[k] = pts.get(k)[0]; w.z[k] = pts.get(k)[1]; }
         // A span whose ends cannot be joined at half a block per sample is dropped.
         if (!heights(w)) return null;
         modes(w);
         // Half-width is WIDTH times 2.5, one block more within 96 samples of a grand end.
         float base = RoadsConfig.WIDTH.get().floatValue() * 2.5F;
         w.minZ = Integer.MAX_VALUE; w.minX = Integer.MAX_VALUE; w.maxZ = Integer.MIN_VALUE; w.maxX = Integer.MIN_VALUE;
         for (int k = 0; k < n; k++) {
            // Widen the road within 96 samples of a grand place.
            float toGrand = Math.min(a.grand() ? k : Float.MAX_VALUE, b.grand() ? n - 1 - k : Float.MAX_VALUE);
            w.hw[k] = toGrand < 96 ? base + 1 : base;
            w.minX = Math.min(w.minX, (int) Math.floor(w.x[k])); w.maxX = Math.max(w.maxX, (int) Math.floor(w.x[k]));
            w.minZ = Math.min(w.minZ, (int) Math.floor(w.z[k])); w.maxZ = Math.max(w.maxZ, (int) Math.floor(w.z[k]));
         }
         return w;
      }

      /** Whether a position lies in the entrance stretch between a faced node's centre and its gate. */
      static boolean stretch(Node n, float x, float z, float across) {
         class_2350 f = class_2350.method_10139(n.face());
         float rx = x - n.x(), rz = z - n.z();
         // along is the position's offset from the centre along the face, off its distance across
         // it, and gate the gate's distance along the face.
         float along = rx * f.method_10148() + rz * f.method_10165();
         float off = Math.abs(rx * f.method_10165() - rz * f.method_10148());
         float gate = (n.gx() - n.x()) * f.method_10148() + (n.gz() - n.z()) * f.method_10165();
         return along > 0 && along < gate + 2 && off < across; // ends just past the gate
      }

      private float terrain(int x, int z) {
         Col c = column(x, z);
         // Cost per block: 1.2 over a lava lake, 2.2 where there is no floor, else rising with the
         // floor, so a floor at 48 costs 1.375.
         if (c.sea()) return 1.2F;
         int f = c.floor(LOW, HIGH);
         if (f < 0) return 2.2F;
         return 1.0F + (f - LOW) / 40.0F;
      }

      private static float[] controls(float ax, float az, float[] ea, float bx, float bz, float[] eb,
                                      float L, float ox, float oz) {
         // Handles leave each end along its direction, both shifted by the bend offset.
         return new float[]{ax, az, ax + ea[2] * L + ox, az + ea[3] * L + oz,
            bx + eb[2] * L + ox, bz + eb[3] * L + oz, bx, bz};
      }

      private static float[] bez(float[] c, float t) {
         // Cubic Bernstein weights for the four control points.
         float u = 1 - t, a = u * u * u, b = 3 * u * u * t, cc = 3 * u * t * t, d = t * t * t;
         return new float[]{a * c[0] + b * c[2] + cc * c[4] + d * c[6], a * c[1] + b * c[3] + cc * c[5] + d * c[7]};
      }

      /** Sets the road height at each sample, changing at most half a block per step; false if the ends differ too much in height. */
      private boolean heights(Way w) {
         int n = w.n;
         // Ends marked LAND take the land under their first or last sample.
         float ha = w.a.onLand() ? landAt(w.x[0], w.z[0]) : w.a.ground();
         float hb = w.b.onLand() ? landAt(w.x[n - 1], w.z[n - 1]) : w.b.ground();
         // With n=41 the ends may differ by at most 19 blocks.
         if (Math.abs(ha - hb) > 0.5F * (n - 1) - 1) return false;
         float[] wish = new float[n];
         // Only even samples read columns; odd samples average their neighbours, skipping NaN,
         // which halves the column lookups.
         for (int k = 0; k < n; k += 2) wish[k] = wish((int) Math.floor(w.x[k]), (int) Math.floor(w.z[k]));
         for (int k = 1; k < n; k += 2) wish[k] = k + 1 < n ? avg(wish[k - 1], wish[k + 1]) : wish[k - 1];
         // Samples without a floor are filled by straight lines between their neighbours.
         int last = -1;
         for (int k = 0; k <= n; k++) {
            if (k < n && Float.isNaN(wish[k])) continue;
            float from = last < 0 ? ha : wish[last], to = k < n ? wish[k] : hb;
            // Between known wishes 40 and 44 four samples apart, the gaps become 41, 42 and 43;
            // gaps at the ends lean on ha and hb.
            for (int m = last + 1; m < k; m++) wish[m] = from + (to - from) * (m - last) / (k - last);
            last = k;
         }
         // Long runs over lava lakes are raised to arch height, leaving four samples at each end.
         for (int k = 0; k < n; ) {
            if (wish[k] != OVER_SEA) { k++; continue; }
            int m = k;
            while (m < n && wish[m] == OVER_SEA) m++;
            // Only runs of at least SPAN_SEA samples are raised to ARCHES.
            if (m - k >= SPAN_SEA) for (int q = k + 4; q < m - 4; q++) wish[q] = ARCHES;
            k = m;
         }
         float[] sm = new float[n];
         final int R = TRUNK; // half-width of the moving average
         for (int k = 0; k < n; k++) {
            float sum = 0; int cnt = 0;
            // Averages over up to 29 samples, fewer near the ends.
            for (int m = Math.max(0, k - R); m <= Math.min(n - 1, k + R); m++) { sum += wish[m]; cnt++; }
            sm[k] = sum / cnt;
         }
         // Flat stretches at each end, longer for faced nodes, never more than a third of the
         // span.
         int fa = Math.min(FLAT + (w.a.faced() ? TRUNK : 0), (n - 1) / 3);
         int fb = Math.min(FLAT + (w.b.faced() ? TRUNK : 0), (n - 1) / 3);
         if (Math.abs(ha - hb) > 0.5F * (n - 1 - fa - fb) - 1) { fa = 0; fb = 0; } // too steep to reserve the flats
         for (int k = 0; k < n; k++) {
            int ka = Math.max(0, k - fa), kb = Math.max(0, n - 1 - k - fb);
            // Clamps each sample into the band reachable from both ends at half a block per sample
            // beyond the flats.
            float lo = Math.max(ha - 0.5F * ka, hb - 0.5F * kb);
            float hi = Math.min(ha + 0.5F * ka, hb + 0.5F * kb);
            w.s[k] = Math.max(lo, Math.min(hi, sm[k]));
         }
         // Three forward and backward passes keep neighbouring samples within half a block.
         for (int pass = 0; pass < 3; pass++) {
            for (int k = 1; k < n; k++) w.s[k] = Math.max(w.s[k - 1] - 0.5F, Math.min(w.s[k - 1] + 0.5F, w.s[k]));
            for (int k = n - 2; k >= 0; k--) w.s[k] = Math.max(w.s[k + 1] - 0.5F, Math.min(w.s[k + 1] + 0.5F, w.s[k]));
         }
         for (int k = 0; k <= fa; k++) w.s[k] = ha;
         for (int k = 0; k <= fb; k++) w.s[n - 1 - k] = hb;
         // Heights are rounded to half blocks: 40.3 becomes 40.5.
         for (int k = 0; k < n; k++) w.s[k] = Math.round(w.s[k] * 2) / 2.0F;
         return true;
      }

      private float landAt(float x, float z) {
         Col c = column((int) Math.floor(x), (int) Math.floor(z));
         if (c.sea()) return OVER_SEA;
         // Searches from LOW up to y 90; with no floor it returns OVER_SEA.
         int f = c.floor(LOW, HIGH + 42);
         return f < 0 ? OVER_SEA : f;
      }

      private static float avg(float a, float b) {
         // NaN marks a sample with no floor, so the other value is kept.
         if (Float.isNaN(a)) return b;
         if (Float.isNaN(b)) return a;
         return (a + b) / 2;
      }

      /** Road on ground, tunnel under a low roof, causeway over lava, bridge elsewhere; short runs are merged. */
      private void modes(Way w) {
         int n = w.n;
         for (int k = 0; k < n; k++) {
            int y = (int) Math.floor(w.s[k]);
            Col c = column((int) Math.floor(w.x[k]), (int) Math.floor(w.z[k]));
            int roof = 0;
            // Counts solid blocks from four to nine above the road.
            for (int h = y + 4; h <= y + 9; h++) if (c.solid(h)) roof++;
            boolean under = c.solid(y - 1) || c.solid(y - 2);
            // A tunnel needs at least four of those six roof blocks, one of them at y+4 or y+5.
            if (under) w.mode[k] = roof >= 4 && (c.solid(y + 4) || c.solid(y + 5)) ? TUNNEL : ROAD;
            else {
               boolean lava = false;
               // Lava two to five blocks below turns open stretches into causeways.
               for (int h = y - 2; h >= y - 5; h--) if (c.lava(h)) lava = true;
               w.mode[k] = lava ? CAUSEWAY : BRIDGE;
            }
         }
         // Order matters: short bridges become causeway before short causeway runs are tested, so
         // they can merge with neighbouring causeways.
         runs(w.mode, TUNNEL, 6, ROAD);
         runs(w.mode, BRIDGE, 4, CAUSEWAY);
         runs(w.mode, CAUSEWAY, 8, BRIDGE);
         runs(w.mode, ROAD, 3, BRIDGE);
         // The first and last three samples are never tunnels.
         for (int k = 0; k < Math.min(3, n); k++) { if (w.mode[k] == TUNNEL) w.mode[k] = ROAD; if (w.mode[n - 1 - k] == TUNNEL) w.mode[n - 1 - k] = ROAD; }
      }

      private static void runs(byte[] mode, byte kind, int min, byte into) {
         int k = 0;
         while (k < mode.length) {
            if (mode[k] != kind) { k++; continue; }
            int m = k; while (m < mode.length && mode[m] == kind) m++;
            // Rewrites every maximal run shorter than min: with kind ROAD and min 3, ROAD ROAD
            // BRIDGE ROAD turns both ROAD runs into BRIDGE.
            if (m - k < min) for (int q = k; q < m; q++) mode[q] = into;
            k = m;
         }
      }
   }

   /** The mode of the nearest road sample under a position, or -1 if there is none. */
   static byte under(class_3218 level, double px, double py, double pz) {
      Net net = net(level);
      if (net == null) return -1;
      byte best = -1;
      double bestD = Double.MAX_VALUE;
      // The position's chunk selects the candidate spans through near.
      for (Way w : net.near(new class_1923((int) Math.floor(px) >> 4, (int) Math.floor(pz) >> 4))) {
         // A whole-number bounding box check before the per-sample scan, grown by the widest reach
         // of a sample (half-width at most 6, plus 0.7) and the block its floored corners drop.
         if (px < w.minX - 8 || px > w.maxX + 8 || pz < w.minZ - 8 || pz > w.maxZ + 8) continue;
         for (int k = 0; k < w.n; k++) {
            double dx = w.x[k] - px, dz = w.z[k] - pz, d = dx * dx + dz * dz;
            double r = w.hw[k] + 0.7;
            // Keeps the closest sample within its half-width plus 0.7 and within 2.5 blocks of the
            // road's height.
            if (d >= bestD || d > r * r || Math.abs(py - w.s[k]) > 2.5) continue;
            bestD = d;
            best = w.mode[k];
         }
      }
      return best;
   }

   /**
    * Weak keys let an unloaded level be collected even without unloaded; an empty Optional records
    * a level that gets no roads.
    */
   private static final Map<class_3218, Optional<Net>> NETS = Collections.synchronizedMap(new WeakHashMap<>());

   /** Forgets a level's network when the level unloads. */
   static void unloaded(class_3218 level) {
      NETS.remove(level);
   }

   static @Nullable Net net(class_3218 level) {
      // Config is read once per level; the Net is built inside computeIfAbsent while the
      // synchronized map holds its lock.
      return NETS.computeIfAbsent(level, l -> RoadsConfig.ENABLED.get() && RoadsConfig.NETHER.get()
         && l.method_27983() == class_1937.field_25180 ? Optional.of(new Net(l)) : Optional.empty()).orElse(null);
   }
}
