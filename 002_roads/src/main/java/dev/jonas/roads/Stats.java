/*
 * Static atomic counters that threads can add to without locks, tracking counts and nanosecond
 * totals of world generation work; report averages them, reset zeroes them.
 */
package dev.jonas.roads;

import java.util.concurrent.atomic.AtomicLong;

/** What worldgen cost, counted up until reset. */
final class Stats {
    private Stats() {}

    static final AtomicLong CHUNKS = new AtomicLong();
    static final AtomicLong CHUNK_NS = new AtomicLong();
    static final AtomicLong PAVED = new AtomicLong();
    static final AtomicLong NODES = new AtomicLong();
    static final AtomicLong NODE_NS = new AtomicLong();
    static final AtomicLong LAYOUTS = new AtomicLong();
    static final AtomicLong LAYOUT_NS = new AtomicLong();

    /**
     * Totals are divided by 1e6 for milliseconds, then by their count, or 0.0 if the count is
     * zero: 4 chunks with 10,000,000 ns give 2.50 ms a chunk.
     */
    static String report() {
        long c = CHUNKS.get(), n = NODES.get(), l = LAYOUTS.get();
        return String.format("%d chunks asked, %d with road: %.2f ms a chunk on average (%.0f ms in all); "
                        + "%d places worked out, %.1f ms each; %d roads laid out, %.1f ms each",
                c, PAVED.get(), c == 0 ? 0.0 : CHUNK_NS.get() / 1e6 / c, CHUNK_NS.get() / 1e6,
                n, n == 0 ? 0.0 : NODE_NS.get() / 1e6 / n,
                l, l == 0 ? 0.0 : LAYOUT_NS.get() / 1e6 / l);
    }

    /**
     * Counters clear one by one, so a report running at the same time may mix old and zeroed
     * values.
     */
    static void reset() {
        for (var a : new AtomicLong[] {CHUNKS, CHUNK_NS, PAVED, NODES, NODE_NS, LAYOUTS, LAYOUT_NS}) {
            a.set(0);
        }
    }
}
