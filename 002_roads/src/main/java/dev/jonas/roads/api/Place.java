package dev.jonas.roads.api;

import net.minecraft.class_2350;

import org.jetbrains.annotations.Nullable;

/** What a place wants from the network.
 *
 * A place may connect to the network, stand away from it, and matter more
 * than others.
 *
 * @param radius how much space it needs
 * @param connect true to attach to the network, false to avoid
 * @param grand true when important enough to join others across the world
 * @param gate where it opens, or null for anywhere on its edge
 * @param name its name key, or null
 * @param level where it sits, or LAND to follow the ground
 */
public record Place(int radius, boolean connect, boolean grand, @Nullable Place.Gate gate,
                    @Nullable String name, int level) {

    /** Follow the ground here instead of standing at one height. */
    public static final int LAND = Integer.MIN_VALUE;

    /** A place that follows the ground unless it says otherwise. */
    public Place(int radius, boolean connect, boolean grand, @Nullable Gate gate, @Nullable String name) {
        // A place built this way has level LAND, so it follows the ground. Only at() gives it a
        // fixed height.
        this(radius, connect, grand, gate, name, LAND);
    }

    /** A place that wants the network. */
    public static Place of(int radius) {
        // This place joins the network. It is not grand, has no gate or name, and follows the
        // ground.
        return new Place(radius, true, false, null, null);
    }

    /** Land the network keeps clear. */
    public static Place avoid(int radius) {
        return new Place(radius, false, false, null, null);
    }

    /**
     * Records are immutable, so each of these returns a new place with one field changed and the
     * rest carried over.
     */
    public Place grand(boolean value) {
        return new Place(radius, connect, value, gate, name, level);
    }

    public Place gate(@Nullable Gate value) {
        return new Place(radius, connect, grand, value, name, level);
    }

    public Place named(@Nullable String value) {
        return new Place(radius, connect, grand, gate, value, level);
    }

    /** Sit at one height instead of following the ground. */
    public Place at(int elevation) {
        // Passing LAND here gives back a place that follows the ground again.
        return new Place(radius, connect, grand, gate, name, elevation);
    }

    public @Nullable Gate gate() {
        return gate;
    }

    public @Nullable String name() {
        return name;
    }

    /** A door to the network.
     *
     * @param x door column
     * @param y door height
     * @param z door column
     * @param face the way out of the place through the door
     */
    public record Gate(int x, int y, int z, class_2350 face) { }
}
