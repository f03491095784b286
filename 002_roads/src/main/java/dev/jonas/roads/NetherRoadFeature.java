/*
 * A per-chunk world-generation feature that lays the ways of a NetherRoads network into the
 * terrain. For each column of its own chunk it finds the nearest way sample, then builds a deck,
 * headroom and a profile that depends on the sample's mode. It re-clears columns in a 16-block
 * border where road already lies, then adds pillars, posts, lanterns and tunnel portals.
 * Afterwards it turns lava next to the opened space into stone, reconnects placed walls, and
 * removes floating loose blocks. One Builder carries the shared state through these passes: the
 * opened positions (read by dam), the wall positions (furnish may drop some), the height range of
 * the deck, and whether anything was built at all.
 */
package dev.jonas.roads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2465;
import net.minecraft.class_2680;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3749;
import net.minecraft.class_5281;
import net.minecraft.class_5821;

public class NetherRoadFeature extends class_3031<class_3111> {
    public NetherRoadFeature() {
        super(class_3111.field_24893);
    }

    /**
     * w is the way, k the index of its nearest sample, d the distance from the query point to that
     * sample, and side is +1 when the point lies toward the normal (-tz, tx) of the way's tangent
     * and -1 otherwise.
     */
    private record Hit(NetherRoads.Way w, int k, float d, int side) {
    }

    /**
     * Picks the way with the smallest d - hw, measuring how far the point lies outside that way's
     * deck (negative means inside it). A point 3 from a way with hw 4 scores -1 and beats a point
     * 1 from a way with hw 1, which scores 0. Returns null when no sample of any way falls in the
     * square of half-size reach + 2 around the point.
     */
    private static Hit nearest(List<NetherRoads.Way> ways, float cx, float cz, float reach) {
        Hit best = null;
        for (NetherRoads.Way w : ways) {
            // Ways whose bounding box, grown by reach plus 2 like the sample filter (and a block
            // more above, as the box floors its samples), misses the point are skipped without
            // scanning their samples.
            if (cx < w.minX - reach - 2 || cx > w.maxX + reach + 3 || cz < w.minZ - reach - 2 || cz > w.maxZ + reach + 3) continue;
            // -1 means no sample of this way passed the square filter.
            int bk = -1;
            float bd = Float.MAX_VALUE;
            for (int k = 0; k < w.n; k++) {
                float dx = w.x[k] - cx, dz = w.z[k] - cz;
                // Square test only: an accepted sample can lie up to (reach + 2) * sqrt 2 away, so
                // callers bound d themselves.
                if (dx > reach + 2 || dx < -reach - 2 || dz > reach + 2 || dz < -reach - 2) continue;
                float d = dx * dx + dz * dz;
                if (d < bd) {
                    bd = d;
                    bk = k;
                }
            }
            if (bk < 0) continue;
            // The root is taken only for this way's best sample, because squared distances rank
            // samples the same way.
            float d = (float) Math.sqrt(bd);
            // Ties keep the earlier way in the list, since an equal score is skipped.
            if (best != null && d - w.hw[bk] >= best.d() - best.w().hw[best.k()]) continue;
            float[] t = tangent(w, bk);
            // This 2D cross product equals the dot product of the offset with the normal (-tz,
            // tx). A point exactly on the line therefore counts as side 1.
            float cross = t[0] * (cz - w.z[bk]) - t[1] * (cx - w.x[bk]);
            best = new Hit(w, bk, d, cross >= 0 ? 1 : -1);
        }
        return best;
    }

    /**
     * Builds a one-line text description of how generation sees block x, z. It uses the same reach
     * of 5 and the same node radius of 200 as method_13151, so its inPlace answer matches what
     * generation would decide.
     */
    static String explain(NetherRoads.Net net, int x, int z) {
        class_1923 cp = new class_1923(x >> 4, z >> 4);
        List<NetherRoads.Way> ways = net.near(cp);
        Hit h = nearest(ways, x + 0.5f, z + 0.5f, 5);
        List<NetherRoads.Node> nodes = net.nodesWithin(cp.method_33940(), cp.method_33942(), 200);
        if (h == null) return ways.size() + " ways near, none at " + x + " " + z;
        return ways.size() + " ways near; way " + h.w().a.x() + "," + h.w().a.z() + "->" + h.w().b.x() + "," + h.w().b.z()
                + " k " + h.k() + " d " + h.d() + " hw " + h.w().hw[h.k()] + " s " + h.w().s[h.k()] + " mode " + h.w().mode[h.k()]
                + " inPlace " + inPlace(nodes, h.w(), x, z);
    }

    /**
     * Direction from sample k-2 to k+2, clamped to the ends of the way, so k = 0 uses samples 0
     * and 2. The result is always a unit vector.
     */
    static float[] tangent(NetherRoads.Way w, int k) {
        int a = Math.max(0, k - 2), b = Math.min(w.n - 1, k + 2);
        float dx = w.x[b] - w.x[a], dz = w.z[b] - w.z[a];
        float l = (float) Math.sqrt(dx * dx + dz * dz);
        // A single-sample way, or samples that coincide, would give a zero vector, so (1, 0)
        // stands in for the direction.
        return l < 1e-4f ? new float[]{1, 0} : new float[]{dx / l, dz / l};
    }

    /**
     * Returns false when the level has no network, no way is near this chunk, or no own column
     * passed its clearance check. In those cases the furnish, dam, wall and island passes do not
     * run.
     */
    public boolean method_13151(class_5821<class_3111> ctx) {
        class_5281 level = ctx.method_33652();
        NetherRoads.Net net = NetherRoads.net(level.method_8410());
        if (net == null) return false;
        class_1923 cp = new class_1923(ctx.method_33655());
        List<NetherRoads.Way> ways = net.near(cp);
        if (ways.isEmpty()) return false;
        List<NetherRoads.Node> nodes = net.nodesWithin(cp.method_33940(), cp.method_33942(), 200);
        // any structure reference in this chunk means something may already stand here
        boolean built = !level.method_8392(cp.field_9181, cp.field_9180).method_12179()
                .entrySet().stream().allMatch(r -> r.getValue().isEmpty());
        // careful starts false and is set again before each column, because it depends on that
        // column's biome.
        Builder b = new Builder(level, level.method_8412(), false);
        // These bounds define the window that get and set accept: this chunk plus 16 blocks on
        // every side.
        b.x0 = cp.method_8326();
        b.z0 = cp.method_8328();
        // own 16x16: full road columns
        int x0 = cp.method_8326(), z0 = cp.method_8328();
        for (int x = x0; x < x0 + 16; x++)
            for (int z = z0; z < z0 + 16; z++) {
                // Columns up to hw + 2.2 from the sample are handed to column. Inside, that range
                // splits into the deck, a fringe out to hw + 1.2, and a belt beyond it that is
                // only sealed.
                Hit h = nearest(ways, x + 0.5f, z + 0.5f, 5f);
                if (h == null || h.d() > h.w().hw[h.k()] + 2.2f || inPlace(nodes, h.w(), x, z)) continue;
                // The sample height s gives the biome query's y. In chunks with structure
                // references, only columns whose biome is not class_1972.field_23859 are handled
                // carefully.
                b.careful = built && !net.biome(x, (int) h.w().s[h.k()], z).method_40225(class_1972.field_23859);
                b.column(x, z, h);
            }
        // the 16-block border is only re-cleared where a road deck already lies
        for (int x = x0 - 16; x < x0 + 32; x++)
            for (int z = z0 - 16; z < z0 + 32; z++) {
                // Own-chunk columns were handled by the full pass above.
                if ((x >> 4) == cp.field_9181 && (z >> 4) == cp.field_9180) continue;
                Hit h = nearest(ways, x + 0.5f, z + 0.5f, 3f);
                // Border columns are taken only inside the deck proper (d within hw), with a
                // smaller reach of 3.
                if (h == null || h.d() > h.w().hw[h.k()] || inPlace(nodes, h.w(), x, z)) continue;
                b.careful = built && !net.biome(x, (int) h.w().s[h.k()], z).method_40225(class_1972.field_23859);
                b.reclear(x, z, h);
            }
        // any is set only by column, so border re-clearing alone does not count as building.
        if (!b.any) return false;
        b.furnish(cp, ways, nodes);
        b.dam();
        // let placed walls connect to their neighbours
        for (class_2338 j : b.joins) {
            class_2680 s = level.method_8320(j);
            class_2680 joined = class_2248.method_9510(s, level, j);
            // Flag 2 matches the flag set uses. The state is written only when the recomputed one
            // differs.
            if (joined != s) level.method_8652(j, joined, 2);
        }
        // lo <= hi once any column or re-cleared border column recorded a deck height. The box
        // spans x0-13 to x0+28 and z0-13 to z0+28, which stays inside the write window. Vertically
        // it runs from lo-8 to hi+21.
        if (b.lo <= b.hi)
            b.islands(x0 - 13, b.lo - 8, z0 - 13, 42, b.hi - b.lo + 30, 42);
        return true;
    }

    /**
     * True when a column belongs to a node's own area and must not be touched by road building.
     */
    private static boolean inPlace(List<NetherRoads.Node> nodes, NetherRoads.Way w, int x, int z) {
        for (NetherRoads.Node n : nodes) {
            // avoid is a radius around the node's centre; the - 1 lets roads reach one block into
            // it.
            if (n.avoid() > 0 && Roads.dist(x + .5f, z + .5f, n.x(), n.z()) < n.avoid() - 1) return true;
            if (n.faced()) {
                // columns in front of a faced node, up to its gate, stay clear
                class_2350 f = class_2350.method_10139(n.face());
                float rx = x + 0.5f - n.x(), rz = z + 0.5f - n.z();
                // along is the distance forward along the node's facing, and across is the
                // sideways distance. gate is the gate's distance along the same axis. For a node
                // at (0, 0) facing +x with its gate at (10, 0), columns with along between 0 and
                // 9.5 and across under 6 are kept clear.
                float along = rx * f.method_10148() + rz * f.method_10165();
                float across = Math.abs(rx * f.method_10165() - rz * f.method_10148());
                float gate = (n.gx() - n.x()) * f.method_10148() + (n.gz() - n.z()) * f.method_10165();
                if (along > 0 && along < gate - .5f && across < 6) return true;
            }
        }
        return false;
    }

    // writes into the chunk and a 16-block border around it; reads outside that area see a solid block
    private static final class Builder {
        /**
         * level, seed and careful are read by every placement. careful changes per column and
         * switches clearable between its two lists.
         */
        final class_5281 level;
        final long seed;
        boolean careful;
        /**
         * Reused by every get and set, so a position is only valid until the next call.
         */
        final class_2338.class_2339 p = new class_2338.class_2339();
        /**
         * Positions now air, whether cleared by open or found empty. dam floods outward from them.
         */
        final List<class_2338> opened = new ArrayList<>();
        /**
         * Wall positions that method_13151 reconnects at the end; furnish removes those it turns
         * into posts.
         */
        final List<class_2338> joins = new ArrayList<>();
        boolean any;
        /**
         * Filled by furnish. onWay sees an empty list, and answers false, before that.
         */
        List<NetherRoads.Way> ways = List.of();
        /**
         * Lowest and highest deck y recorded; they size the box used by islands.
         */
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        int x0, z0;

        Builder(class_5281 level, long seed, boolean careful) {
            this.level = level;
            this.seed = seed;
            this.careful = careful;
        }

        /**
         * A block outside the window reads as class_2246.field_9987. Fills, roof checks and floods
         * therefore stop there as if on solid ground.
         */
        class_2680 get(int x, int y, int z) {
            if (x < x0 - 16 || x >= x0 + 32 || z < z0 - 16 || z >= z0 + 32) return class_2246.field_9987.method_9564();
            return level.method_8320(p.method_10103(x, y, z));
        }

        /**
         * Writes outside the window are dropped silently.
         */
        void set(int x, int y, int z, class_2680 s) {
            if (x < x0 - 16 || x >= x0 + 32 || z < z0 - 16 || z >= z0 + 32) return;
            level.method_8652(p.method_10103(x, y, z), s, 2);
        }

        /**
         * Solid here means not air, carrying no fluid, and not flagged by method_45474.
         */
        boolean solid(int x, int y, int z) {
            class_2680 s = get(x, y, z);
            return !s.method_26215() && s.method_26227().method_15769() && !s.method_45474();
        }

        /**
         * Blocks that clearable refuses stay put and are not recorded. Air is recorded without a
         * write.
         */
        void open(int x, int y, int z) {
            class_2680 s = get(x, y, z);
            if (!s.method_26215()) {
                if (!clearable(s, careful)) return;
                set(x, y, z, AIR);
                // Removing a stem block starts felling from the block above it.
                if (s.method_26164(class_3481.field_15475)) fell(x, y + 1, z);
            }
            opened.add(new class_2338(x, y, z));
        }

        // fell the stem above and the cap attached to it
        void fell(int x, int y, int z) {
            // First clears up to 32 stem blocks straight up. top ends at the first non-stem block.
            int top = y;
            while (top < y + 32 && get(x, top, z).method_26164(class_3481.field_15475)) {
                set(x, top, z, AIR);
                top++;
            }
            // With no stem above and no cap block directly there, nothing is attached to fell.
            if (top == y && !cap(get(x, top, z))) return;
            ArrayDeque<class_2338> q = new ArrayDeque<>();
            Set<class_2338> seen = new HashSet<>();
            q.add(new class_2338(x, top, z));
            // The flood runs over six neighbours and stops after 3000 distinct positions. It
            // removes only cap and stem blocks within 7 blocks sideways and from 12 below to 4
            // above top.
            while (!q.isEmpty() && seen.size() < 3000) {
                class_2338 c = q.poll();
                if (!seen.add(c)) continue;
                if (Math.abs(c.method_10263() - x) > 7 || Math.abs(c.method_10260() - z) > 7
                        || c.method_10264() < top - 12 || c.method_10264() > top + 4) continue;
                class_2680 s = get(c.method_10263(), c.method_10264(), c.method_10260());
                if (!(cap(s) || s.method_26164(class_3481.field_15475))) continue;
                set(c.method_10263(), c.method_10264(), c.method_10260(), AIR);
                for (class_2350 d : class_2350.values()) q.add(c.method_10093(d));
            }
        }

        /**
         * The five block types the felling flood removes besides stems; the first three are also
         * listed in clearable and loose.
         */
        static boolean cap(class_2680 s) {
            return s.method_27852(class_2246.field_10541) || s.method_27852(class_2246.field_22115) || s.method_27852(class_2246.field_22122)
                    || s.method_27852(class_2246.field_22123) || s.method_27852(class_2246.field_22124);
        }

        /**
         * Unlike set, this keeps any block the road may not clear.
         */
        void put(int x, int y, int z, class_2680 s) {
            if (clearable(get(x, y, z), careful)) set(x, y, z, s);
        }

        // fills downward until the first solid block
        void fill(int x, int y, int z, class_2680 s) {
            // Walks down from y at most 71 blocks and stops above the level's minimum height. It
            // writes over every non-solid block, fluids included, until the first solid one; the
            // solid test matches solid().
            for (int h = y; h > y - 72 && h > level.method_31607(); h--) {
                class_2680 at = get(x, h, z);
                if (!at.method_26215() && at.method_26227().method_15769() && !at.method_45474()) return;
                set(x, h, z, s);
            }
        }

        /**
         * A value from 0 to 65535 that depends only on seed, position and salt, so a position
         * rolls the same on every call.
         */
        int roll(int x, int z, int salt) {
            return Roads.hash(seed, x, z, salt) & 0xffff;
        }

        /**
         * With r from 0 to 99, grand ways get 6% GILDED and 12% CRACKED; other ways get 18%
         * CRACKED. Both get 12% POLISHED and 70% BRICKS.
         */
        class_2680 pave(int x, int z, boolean grand) {
            int r = roll(x, z, 41) % 100;
            if (grand && r < 6) return GILDED;
            if (r < 18) return CRACKED;
            if (r < 30) return POLISHED;
            return BRICKS;
        }

        /**
         * Fails on the first block in y0..y1, inclusive, that the road may not clear.
         */
        boolean free(int x, int z, int y0, int y1) {
            for (int y = y0; y <= y1; y++) if (!clearable(get(x, y, z), careful)) return false;
            return true;
        }

        // one column of road: deck, (slab), air above it, then the profile of the way's mode
        void column(int x, int z, Hit h) {
            NetherRoads.Way w = h.w();
            int k = h.k();
            byte mode = w.mode[k];
            float hw = w.hw[k];
            // The deck height is stored in half blocks. With s = 64.3, hs = 129, so y = 64 with a
            // slab at 64 and the deck block at 63. With s = 64.2, hs = 128, so y = 64 with no
            // slab.
            int hs = Math.round(w.s[k] * 2);
            int y = hs >> 1;
            boolean half = (hs & 1) == 1;
            // With hw 2.5: d up to 1.3 is paved, up to 2.5 is edge, up to 3.7 is fringe, and up to
            // the caller's 4.7 is only sealed.
            boolean edge = h.d() > hw - 1.2f;
            boolean out = h.d() > hw;
            boolean grand = hw > 3;
            int top = y + 4;
            // Sealing happens before the free test, so lava is capped even where the column is
            // blocked.
            if (h.d() > hw + 1.2f) { // outside the belt: just seal it
                seal(x, z, y - 1, y + 4);
                return;
            }
            // A column with any unclearable block from y to y + 4 is left wholly untouched.
            if (!free(x, z, y, top)) return;
            // Fringe columns also widen lo and hi and count toward any.
            lo = Math.min(lo, y);
            hi = Math.max(hi, y);
            any = true;
            if (out) { // fringe: tunnels get a side wall, other ways are only sealed
                if (mode == NetherRoads.TUNNEL) wallUp(x, z, y, y + 4);
                else seal(x, z, y - 1, y + 4);
                return;
            }
            // Tunnels use plain BRICKS on their edge columns; other modes use KERB there.
            class_2680 deck = edge ? (mode == NetherRoads.TUNNEL ? BRICKS : KERB) : pave(x, z, grand);
            // The edge KERB gets its class_2465.field_11459 property set to
            // class_2350.class_2351.field_11052.
            if (deck == KERB) deck = KERB.method_11657(class_2465.field_11459, class_2350.class_2351.field_11052);
            // The deck block goes below y only where the ground may be cleared, so existing
            // unclearable ground serves as the deck.
            if (clearable(get(x, y - 1, z), careful)) set(x, y - 1, z, deck);
            if (half) set(x, y, z, SLAB);
            // Headroom runs up to y + 3. y + 4 is handled by the mode's profile and by fall.
            for (int yy = half ? y + 1 : y; yy <= y + 3; yy++) open(x, yy, z);
            // Tunnels keep their roof, so lava above them is left to the roof pass and dam.
            if (mode != NetherRoads.TUNNEL) fall(x, z, y + 4);
            switch (mode) {
                case NetherRoads.ROAD -> {
                    bear(x, z, y, k, edge);
                    thin(x, z, y + 4);
                    if (edge && drop(x, z, y, h)) parapet(x, z, y, half);
                }
                // The default branch sits before TUNNEL but still only takes modes other than ROAD,
                // TUNNEL and CAUSEWAY.
                default -> {
                    // Every mode other than ROAD, TUNNEL and CAUSEWAY always hangs an arch. It
                    // gets a parapet on every edge column, not only where the ground drops.
                    thin(x, z, y + 4);
                    arch(x, z, y, k, edge);
                    if (edge) parapet(x, z, y, half);
                }
                case NetherRoads.TUNNEL -> {
                    open(x, y + 3, z);
                    // A one-block gap under a roof one or two blocks up is bricked, so the tunnel
                    // ceiling sits at y + 4.
                    if (!solid(x, y + 4, z) && (solid(x, y + 5, z) || solid(x, y + 6, z)))
                        set(x, y + 4, z, BRICKS);
                    // Edge columns under a solid roof get a brick at y + 3 whenever that block is
                    // open. If it is solid, it is replaced one time in three.
                    if (edge && solid(x, y + 4, z) && (!solid(x, y + 3, z) || roll(x, z, 7) % 3 == 0))
                        set(x, y + 3, z, BRICKS);
                    bear(x, z, y, k, edge);
                    if (edge && drop(x, z, y, h)) parapet(x, z, y, half);
                }
                case NetherRoads.CAUSEWAY -> {
                    // The causeway body fills down from y - 2 to the ground, whatever the depth,
                    // up to fill's 71-block limit.
                    fill(x, y - 2, z, edge ? BRICKS : SMOOTH);
                    thin(x, z, y + 4);
                    if (edge) parapet(x, z, y, half);
                }
            }
        }

        // ground close below the deck: fill down to it; otherwise hang an arch
        void bear(int x, int z, int y, int k, boolean edge) {
            int gap = 0;
            while (gap < 4 && !solid(x, y - 2 - gap, z)) gap++;
            // Ground within y-2 to y-5 is filled up to the deck. For example, solid at y-4 gives
            // gap 2 and fills y-2 and y-3. Deeper gaps get an arch instead.
            if (gap < 4) fill(x, y - 2, z, edge ? BRICKS : SMOOTH);
            else arch(x, z, y, k, edge);
        }

        // underside arch: a pier every 14 steps, the underside deepest next to the piers
        void arch(int x, int z, int y, int k, boolean edge) {
            int span = 14;
            // The pier falls where u is 0 or 1, that is, at samples with k mod 14 equal to 7 or 8.
            int u = Math.floorMod(k + 7, span);
            // Pier columns use KERB's block in its default state, without the axis property,
            // filled down to the ground. Edge columns take the arch profile there instead.
            if (u <= 1 && !edge) {
                fill(x, y - 2, z, class_2246.field_23151.method_9564());
                return;
            }
            double t = (u - 1) / (double) (span - 2);
            // t runs from 0 at u = 1 to 1 at u = 13. At u = 7, sin is 1, so depth is 1 and only
            // y-2 gets a brick. At u = 2, depth is 1 + round(3 * 0.74) = 3, giving y-2 to y-4. At
            // u = 13, depth is 4, giving y-2 to y-5. On edge columns the lowest block is CRACKED.
            int depth = 1 + (int) Math.round(3 * (1 - Math.sin(Math.PI * Math.max(0, Math.min(1, t)))));
            for (int d = 2; d <= depth + 1; d++)
                put(x, y - d, z, d == depth + 1 && edge ? CRACKED : BRICKS);
        }

        // a wall on the deck's rim; over a slab, bricks fill the step beneath it
        void parapet(int x, int z, int y, boolean half) {
            // The slab placed by column is replaced here.
            if (half) set(x, y, z, BRICKS);
            set(x, half ? y + 1 : y, z, WALL);
            joins.add(new class_2338(x, half ? y + 1 : y, z));
        }

        /**
         * True for any block road building lays as deck, KERB or slab; reclear uses it to
         * recognise road that is already there.
         */
        static boolean deck(class_2680 s) {
            return s.method_27852(class_2246.field_23874) || s.method_27852(class_2246.field_23875) || s.method_27852(class_2246.field_23873)
                    || s.method_27852(class_2246.field_23151) || s.method_27852(class_2246.field_23880) || s.method_27852(class_2246.field_23877);
        }

        // border column: repave over lava, otherwise only reopen where a deck already lies
        void reclear(int x, int z, Hit h) {
            NetherRoads.Way w = h.w();
            // Heights come from the way sample exactly as in column.
            int hs = Math.round(w.s[h.k()] * 2);
            int y = hs >> 1;
            boolean half = (hs & 1) == 1;
            class_2680 floor = get(x, y - 1, z);
            // A lava floor or a class_2246.field_10092 floor is repaved. Otherwise the column is
            // skipped unless the floor, or with a half step the block at y, is already road.
            boolean surface = floor.method_26227().method_15767(class_3486.field_15518)
                    || floor.method_27852(class_2246.field_10092);
            if (surface) {
                set(x, y - 1, z, pave(x, z, w.hw[h.k()] > 3));
                if (half) set(x, y, z, SLAB);
            } else if (!deck(floor) && !(half && deck(get(x, y, z)))) return;
            lo = Math.min(lo, y);
            hi = Math.max(hi, y);
            // Air is recorded directly, so dam also covers the border's existing headroom.
            // Unclearable blocks are neither opened nor recorded.
            for (int yy = half ? y + 1 : y; yy <= y + 3; yy++) {
                class_2680 s = get(x, yy, z);
                if (!s.method_26215() && clearable(s, careful)) open(x, yy, z);
                else if (s.method_26215()) opened.add(new class_2338(x, yy, z));
            }
            // Only clears lava above the column; reclear does not thin roofs or raise walls.
            if (w.mode[h.k()] != NetherRoads.TUNNEL) fall(x, z, y + 4);
        }

        // true where the ground falls away beside the road
        boolean drop(int x, int z, int y, Hit h) {
            // The offset points away from the way on the column's side, 1.6 blocks out and rounded
            // to a block.
            float[] t = tangent(h.w(), h.k());
            int ox = Math.round(-t[1] * h.side() * 1.6f);
            int oz = Math.round(t[0] * h.side() * 1.6f);
            if (ox == 0 && oz == 0) return false;
            // Both blocks below deck level at that spot must be non-solid for the ground to count
            // as falling away.
            return !solid(x + ox, y - 1, z + oz) && !solid(x + ox, y - 2, z + oz);
        }

        // clears lava above the road; a source block is capped in stone
        void fall(int x, int z, int from) {
            class_2680 stone = class_2246.field_23869.method_9564();
            // Scans up to 64 blocks up from from, below the level's top. Flowing lava is cleared
            // and the climb goes on; a source is capped and ends it. The first other non-air block
            // also ends it.
            for (int y = from; y < from + 64 && y < level.method_31600(); y++) {
                class_2680 s = get(x, y, z);
                if (s.method_26227().method_15767(class_3486.field_15518)) {
                    set(x, y, z, s.method_26227().method_15771() ? stone : AIR);
                    if (s.method_26227().method_15771()) return;
                } else if (!s.method_26215()) return;
                // Each air or cleared height also has its surrounding lava sealed.
                ledge(x, y, z);
            }
        }

        void ledge(int x, int y, int z) {
            ledgeAt(x, y, z);
        }

        // turns lava next to the open space at this height to stone, following air over solid ground
        private void ledgeAt(int x, int y, int z) {
            class_2680 stone = class_2246.field_23869.method_9564();
            Map<Long, Integer> seen = new HashMap<>();
            ArrayDeque<int[]> q = new ArrayDeque<>();
            // The start column is seen at step 0. x is packed into the high 32 bits and z into the
            // low 32 of the key.
            q.add(new int[]{x, z, 0});
            seen.put(((long) x << 32) ^ (z & 0xffffffffL), 0);
            // The seen map caps the flood at 80 recorded columns, and walking stops after 7 steps
            // from the start.
            while (!q.isEmpty() && seen.size() < 80) {
                int[] c = q.poll();
                for (class_2350 d : class_2350.class_2353.field_11062) {
                    int nx = c[0] + d.method_10148(), nz = c[1] + d.method_10165();
                    long key = ((long) nx << 32) ^ (nz & 0xffffffffL);
                    if (seen.containsKey(key)) continue;
                    seen.put(key, c[2] + 1);
                    class_2680 s = get(nx, y, nz);
                    // Lava at this height becomes stone and is recorded as seen, but the flood
                    // does not pass through it.
                    if (s.method_26227().method_15767(class_3486.field_15518)) set(nx, y, nz, stone);
                    else if (c[2] < 7 && s.method_26215() && solid(nx, y - 1, nz)) {
                        q.add(new int[]{nx, nz, c[2] + 1});
                        // Above each walkable cell, lava directly overhead and in the four blocks
                        // beside that spot is turned to stone.
                        if (get(nx, y + 1, nz).method_26227().method_15767(class_3486.field_15518))
                            set(nx, y + 1, nz, stone);
                        for (class_2350 e : class_2350.class_2353.field_11062)
                            if (get(nx + e.method_10148(), y + 1, nz + e.method_10165()).method_26227().method_15767(class_3486.field_15518))
                                set(nx + e.method_10148(), y + 1, nz + e.method_10165(), stone);
                    }
                }
            }
        }

        // a roof less than four blocks thick with air above it is opened up
        void thin(int x, int z, int from) {
            // Counts up to four solid blocks from from upward. For example, two solid blocks then
            // air opens those two.
            int h = from;
            while (h < from + 4 && solid(x, h, z)) h++;
            // Nothing is opened when the block at from is already open, when the roof is four or
            // more thick, or when the block above the run is not air.
            if (h == from || h == from + 4 || !get(x, h, z).method_26215()) return;
            for (int yy = from; yy < h; yy++) open(x, yy, z);
        }

        void seal(int x, int z, int y0, int y1) {
            // Only lava is replaced; other blocks in y0..y1 are left as they are.
            for (int y = y0; y <= y1; y++)
                if (get(x, y, z).method_26227().method_15767(class_3486.field_15518)) set(x, y, z, class_2246.field_23869.method_9564());
        }

        // tunnel side wall: air and fluid up to the top are walled in
        void wallUp(int x, int z, int y0, int y1) {
            // With no floor under y0 and an open or fluid-filled block there, the wall is founded
            // on ground within three blocks below, or not built at all.
            if (!solid(x, y0 - 1, z) && (get(x, y0, z).method_26215() || !get(x, y0, z).method_26227().method_15769())) {
                // nothing below: found it on ground within reach, or leave it be
                if (solid(x, y0 - 2, z) || solid(x, y0 - 3, z) || solid(x, y0 - 4, z)) fill(x, y0 - 1, z, BRICKS);
                else return;
            }
            for (int y = y0; y <= y1; y++) {
                class_2680 s = get(x, y, z);
                // Blocks that are neither air nor fluid are kept. Everything else up to y1 becomes
                // POLISHED, with BRICKS at the top.
                if (!s.method_26215() && s.method_26227().method_15769()) continue;
                set(x, y, z, y == y1 ? BRICKS : POLISHED);
            }
        }

        // lava reached from the opened space within five air steps turns to stone
        void dam() {
            // A breadth-first flood from every opened position at once; dist holds each position's
            // step count.
            Map<class_2338, Integer> dist = new HashMap<>();
            ArrayDeque<class_2338> q = new ArrayDeque<>();
            // putIfAbsent drops duplicates among opened positions.
            for (class_2338 o : opened)
                if (dist.putIfAbsent(o, 0) == null) q.add(o);
            class_2680 stone = class_2246.field_23869.method_9564();
            while (!q.isEmpty()) {
                class_2338 o = q.poll();
                int d0 = dist.get(o);
                for (class_2350 d : class_2350.values()) {
                    // One of the six directions, class_2350.field_11033, is never followed.
                    if (d == class_2350.field_11033) continue;
                    class_2338 n = o.method_10093(d);
                    if (dist.containsKey(n)) continue;
                    class_2680 s = get(n.method_10263(), n.method_10264(), n.method_10260());
                    // Lava becomes stone and is marked, so it is not visited again, but the flood
                    // does not spread through it. Lava one step past the fifth air step is still
                    // reached.
                    if (s.method_26227().method_15767(class_3486.field_15518)) {
                        set(n.method_10263(), n.method_10264(), n.method_10260(), stone);
                        dist.put(n, d0 + 1);
                    } else if (d0 < 5 && s.method_26215()) {
                        // Air is followed only while fewer than five steps have been taken.
                        dist.put(n, d0 + 1);
                        q.add(n);
                    }
                }
            }
        }

        // pillars, lanterns and posts along the ways; node areas are left alone
        void furnish(class_1923 cp, List<NetherRoads.Way> ways, List<NetherRoads.Node> nodes) {
            // Saves the ways so that onWay can test positions against them.
            this.ways = ways;
            for (NetherRoads.Way w : ways) for (int k = 0; k < w.n; k++) {
                int x = (int) Math.floor(w.x[k]), z = (int) Math.floor(w.z[k]);
                // Only samples within 14 blocks of the chunk's point from method_33940 and
                // method_33942 are looked at. Each placement is then limited to this chunk by
                // in(), or by set's window.
                if (Math.abs(x - cp.method_33940()) > 14 || Math.abs(z - cp.method_33942()) > 14) continue;
                int hs = Math.round(w.s[k] * 2);
                int y = hs >> 1;
                boolean half = (hs & 1) == 1;
                byte mode = w.mode[k];
                float[] t = tangent(w, k);
                float hw = w.hw[k];
                // A tunnel sample next to a non-tunnel sample is where a portal is tried.
                if (mode == NetherRoads.TUNNEL && ((k > 0 && w.mode[k - 1] != NetherRoads.TUNNEL) || (k < w.n - 1 && w.mode[k + 1] != NetherRoads.TUNNEL))) {
                    portal(cp, nodes, w, k, y, t, hw);
                    continue;
                }
                if (mode == NetherRoads.TUNNEL) {
                    // pillars beside the tunnel every eight steps, a lantern hung from the roof now and then
                    if (k % 8 == 0) {
                        for (int s = -1; s <= 1; s += 2) {
                            // Pillars stand half a block outside the deck on both sides: s = 1
                            // goes toward the normal (-tz, tx), s = -1 away from it.
                            int px = (int) Math.floor(w.x[k] - t[1] * s * (hw + 0.5f));
                            int pz = (int) Math.floor(w.z[k] + t[0] * s * (hw + 0.5f));
                            // Pillars must lie in this chunk, outside node areas, and off every
                            // way's deck.
                            if (!in(cp, px, pz) || inPlace(nodes, w, px, pz) || onWay(px, pz)) continue;
                            if (!free(px, pz, y, y + 3)) continue;
                            for (int yy = y; yy <= y + 2; yy++) set(px, yy, pz, KERB);
                            set(px, y + 3, pz, BRICKS);
                        }
                    }
                    // The lantern goes at the sample itself, only where y + 3 is air and y + 4 is
                    // solid. It has its class_3749.field_16545 property set.
                    if (k % 12 == 4 && in(cp, x, z) && get(x, y + 3, z).method_26215()
                            && solid(x, y + 4, z) && !inPlace(nodes, w, x, z))
                        set(x, y + 3, z, class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true));
                    continue;
                }
                // The first four and last four samples of a way get no furniture.
                if (k < 4 || k > w.n - 5) continue;
                boolean bridge = mode == NetherRoads.BRIDGE || mode == NetherRoads.CAUSEWAY;
                // Bridges and causeways get posts every 9 samples on both sides. Other open modes
                // get a post every 24 samples on the s = -1 side only.
                int every = bridge ? 9 : 24;
                if (k % every != 0) continue;
                for (int s = -1; s <= 1; s += 2) {
                    // Bridge posts sit just inside the edge, where the parapet wall stands. Other
                    // posts stand 0.8 blocks beyond the deck.
                    if (!bridge && s == 1) continue;
                    float off = bridge ? hw - 0.6f : hw + 0.8f;
                    int px = (int) Math.floor(w.x[k] - t[1] * s * off);
                    int pz = (int) Math.floor(w.z[k] + t[0] * s * off);
                    if (!in(cp, px, pz) || inPlace(nodes, w, px, pz) || (!bridge && onWay(px, pz))) continue;
                    int base = half ? y + 1 : y;
                    if (bridge) {
                        // a parapet wall becomes a brick post with a lantern on top
                        if (get(px, base, pz).method_27852(class_2246.field_23879)) {
                            set(px, base, pz, BRICKS);
                            // Removing the position from joins keeps the end-of-generation pass
                            // from reconnecting the block that is now a brick.
                            joins.remove(new class_2338(px, base, pz));
                            if (get(px, base + 1, pz).method_26215())
                                set(px, base + 1, pz, class_2246.field_22110.method_9564());
                        }
                    } else mark(px, pz, y, w.hw[k] > 3);
                }
            }
        }

        // where a tunnel meets an open stretch: pillars on both sides and a lintel across,
        // built only if both sides have room for a pillar
        void portal(class_1923 cp, List<NetherRoads.Node> nodes, NetherRoads.Way w, int k, int y, float[] t, float hw) {
            float nx = -t[1], nz = t[0];
            boolean[] stands = new boolean[2];
            List<int[]> spots = new ArrayList<>();
            Set<Long> done = new HashSet<>();
            // Steps across the way in half blocks from -hw-1 to hw+1. For hw 2, offsets -3, -2.5,
            // 2.5 and 3 are pillar candidates, and the ones between form the lintel.
            for (float o = -hw - 1; o <= hw + 1.01f; o += 0.5f) {
                int px = (int) Math.floor(w.x[k] + nx * o), pz = (int) Math.floor(w.z[k] + nz * o);
                // Each block is kept once, with the first offset that reached it. The offset is
                // stored doubled so it survives as an int.
                if (!done.add(((long) px << 32) ^ (pz & 0xffffffffL))) continue;
                spots.add(new int[]{px, pz, Math.round(o * 2)});
                // The stands test does not require the spot to be in this chunk, but building
                // below does.
                if (Math.abs(o) <= hw || inPlace(nodes, w, px, pz) || onWay(px, pz)) continue;
                if (!free(px, pz, y - 1, y + 4)) continue;
                // stands[0] is the side toward -normal and stands[1] the side toward +normal.
                stands[o < 0 ? 0 : 1] = true;
            }
            // Nothing is built unless each side has at least one free pillar spot.
            if (!stands[0] || !stands[1]) return;
            for (int[] sp : spots) {
                int px = sp[0], pz = sp[1];
                float o = sp[2] / 2f;
                if (!in(cp, px, pz) || inPlace(nodes, w, px, pz)) continue;
                // Pillar spots get a brick footing, ground filled below if needed, four axis-set
                // KERB blocks and a brick cap at y + 4.
                if (Math.abs(o) > hw) {
                    if (!onWay(px, pz) && free(px, pz, y - 1, y + 4)) {
                        if (!solid(px, y - 2, pz)) fill(px, y - 2, pz, BRICKS);
                        set(px, y - 1, pz, BRICKS);
                        for (int yy = y; yy <= y + 3; yy++) set(px, yy, pz, KERB.method_11657(class_2465.field_11459, class_2350.class_2351.field_11052));
                        set(px, y + 4, pz, BRICKS);
                    }
                    continue;
                }
                // the lintel only replaces clearable blocks or bricks
                if (!(clearable(get(px, y + 4, pz), careful) || get(px, y + 4, pz).method_27852(class_2246.field_23874))) continue;
                set(px, y + 4, pz, Math.abs(o) < 0.5f ? (w.hw[k] > 3 ? GILDED : CHISELED) : BRICKS);
                // Lintel blocks within 1.2 of the edge hang a lantern beneath them when the space
                // is open.
                if (Math.abs(o) > hw - 1.2f && get(px, y + 3, pz).method_26215())
                    set(px, y + 3, pz, class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true));
            }
        }

        void mark(int x, int z, int y, boolean grand) {
            // The post needs clearable blocks from y - 1 to y + 3.
            if (!free(x, z, y - 1, y + 3)) return;
            for (int yy = y; yy <= y + 3; yy++) if (!get(x, yy, z).method_26215() && !clearable(get(x, yy, z), careful)) return;
            // A missing floor is laid only when ground lies at y-2 or y-3; the gap is then filled
            // with SMOOTH down to it.
            if (!solid(x, y - 1, z)) { // no floor: lay one only if ground is close below
                if (!solid(x, y - 2, z) && !solid(x, y - 3, z)) return;
                set(x, y - 1, z, BRICKS);
                fill(x, y - 2, z, SMOOTH);
            }
            // Opening the column also records it, so dam seals lava around the post.
            for (int yy = y; yy <= y + 3; yy++) open(x, yy, z);
            set(x, y, z, KERB.method_11657(class_2465.field_11459, class_2350.class_2351.field_11052));
            set(x, y + 1, z, grand ? GILDED : CHISELED);
            set(x, y + 2, z, class_2246.field_22110.method_9564());
        }

        boolean onWay(int x, int z) {
            // Uses reach 4, and true only when the position is on some way's deck (d within hw).
            Hit h = NetherRoadFeature.nearest(ways, x + 0.5f, z + 0.5f, 4f);
            return h != null && h.d() <= h.w().hw[h.k()];
        }

        static boolean in(class_1923 cp, int x, int z) {
            // Chunk coordinates come from the block coordinates shifted right by 4.
            return (x >> 4) == cp.field_9181 && (z >> 4) == cp.field_9180;
        }

        // floating loose blocks: a connected group of loose blocks that touches neither other
        // solid blocks nor the edge of the box is removed
        void islands(int x0, int y0, int z0, int dx, int dy, int dz) {
            // Cells are stored at index (x * dy + y) * dz + z.
            byte[] kind = new byte[dx * dy * dz]; // 0 air, 1 loose, 2 anything else
            for (int x = 0; x < dx; x++) for (int y = 0; y < dy; y++) for (int z = 0; z < dz; z++) {
                class_2680 s = get(x0 + x, y0 + y, z0 + z);
                kind[(x * dy + y) * dz + z] = (byte) (s.method_26215() ? 0 : loose(s) ? 1 : 2);
            }
            boolean[] seen = new boolean[kind.length];
            ArrayDeque<Integer> q = new ArrayDeque<>();
            List<Integer> group = new ArrayList<>();
            // Each group starts at an unseen loose cell. It then grows through all 26 neighbours
            // over any non-air cell, so a loose block touching a non-loose block joins a group
            // that is held.
            for (int start = 0; start < kind.length; start++) {
                if (kind[start] != 1 || seen[start]) continue;
                group.clear();
                q.add(start);
                seen[start] = true;
                boolean held = false;
                while (!q.isEmpty()) {
                    int i = q.poll();
                    int z = i % dz, y = (i / dz) % dy, x = i / dz / dy;
                    group.add(i);
                    // Cells on the box's faces count as held, because their neighbours outside the
                    // box are unknown.
                    if (kind[i] == 2 || x == 0 || y == 0 || z == 0 || x == dx - 1 || y == dy - 1 || z == dz - 1) held = true;
                    for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) for (int c = -1; c <= 1; c++) {
                        int nx = x + a, ny = y + b, nz = z + c;
                        if (nx < 0 || ny < 0 || nz < 0 || nx >= dx || ny >= dy || nz >= dz) continue;
                        int n = (nx * dy + ny) * dz + nz;
                        if (kind[n] == 0 || seen[n]) continue;
                        seen[n] = true;
                        q.add(n);
                    }
                }
                // Only groups made entirely of loose cells, none of them on the box faces, are
                // removed.
                if (!held) for (int i : group) set(x0 + i / dz / dy, y0 + (i / dz) % dy, z0 + i % dz, AIR);
            }
        }
    }

    /**
     * Shared block states. Each takes its block's default state, and column and portal set the
     * axis property on KERB where it is needed.
     */
    static final class_2680 AIR = class_2246.field_10124.method_9564();
    static final class_2680 BRICKS = class_2246.field_23874.method_9564();
    static final class_2680 CRACKED = class_2246.field_23875.method_9564();
    static final class_2680 POLISHED = class_2246.field_23873.method_9564();
    static final class_2680 GILDED = class_2246.field_23880.method_9564();
    static final class_2680 KERB = class_2246.field_23151.method_9564();
    static final class_2680 SMOOTH = class_2246.field_29032.method_9564();
    static final class_2680 WALL = class_2246.field_23879.method_9564();
    static final class_2680 SLAB = class_2246.field_23877.method_9564();
    static final class_2680 CHISELED = class_2246.field_23876.method_9564();

    // blocks the road may clear away: air, soft growth, logs, replaceables and soft blocks without block entities
    static boolean clearable(class_2680 s, boolean careful) {
        // The two combined clauses add any block flagged by method_45474 that carries no fluid.
        // They also add any block that is not flagged by method_51366, carries no fluid, has no
        // block entity and has a method_36555 value below 0.5. Loose lacks five of the named
        // blocks here and this last clause, so islands treats those blocks as anchoring.
        if (s.method_26215() || s.method_27852(class_2246.field_10515) || s.method_27852(class_2246.field_10114)
                || s.method_27852(class_2246.field_22090) || s.method_27852(class_2246.field_10092)
                || s.method_27852(class_2246.field_10255) || s.method_27852(class_2246.field_10171)
                || s.method_27852(class_2246.field_10213) || s.method_27852(class_2246.field_23077)
                || s.method_27852(class_2246.field_22120) || s.method_27852(class_2246.field_22113)
                || s.method_27852(class_2246.field_10541) || s.method_27852(class_2246.field_22115)
                || s.method_27852(class_2246.field_22122) || s.method_27852(class_2246.field_10166)
                || s.method_27852(class_2246.field_22109) || s.method_26164(class_3481.field_15475)
                || s.method_27852(class_2246.field_10036) || s.method_27852(class_2246.field_22089)
                || s.method_27852(class_2246.field_10164)
                || s.method_45474() && s.method_26227().method_15769()
                || !s.method_51366() && s.method_26227().method_15769() && !s.method_31709()
                && s.method_26204().method_36555() < 0.5f) return true;
        // outside careful areas two more ground blocks may be cleared as well
        return !careful && (s.method_27852(class_2246.field_22091) || s.method_27852(class_2246.field_23869));
    }

    // blocks the island pass counts as loose
    private static boolean loose(class_2680 s) {
        // This list also holds the two blocks clearable() allows only outside careful areas.
        return s.method_27852(class_2246.field_10515) || s.method_27852(class_2246.field_10114)
                || s.method_27852(class_2246.field_22090) || s.method_27852(class_2246.field_10092)
                || s.method_27852(class_2246.field_10255) || s.method_27852(class_2246.field_10171)
                || s.method_27852(class_2246.field_10213) || s.method_27852(class_2246.field_23077)
                || s.method_27852(class_2246.field_22120) || s.method_27852(class_2246.field_22113)
                || s.method_27852(class_2246.field_10541) || s.method_27852(class_2246.field_22115)
                || s.method_27852(class_2246.field_22122) || s.method_27852(class_2246.field_22091)
                || s.method_27852(class_2246.field_23869) || s.method_26164(class_3481.field_15475)
                || s.method_45474() && s.method_26227().method_15769() && !s.method_26215();
    }
}
