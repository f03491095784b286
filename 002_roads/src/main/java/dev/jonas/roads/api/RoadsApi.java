package dev.jonas.roads.api;

import dev.jonas.roads.Roads;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_7869;

import org.jetbrains.annotations.Nullable;

/** The entry point for mods that add their own structures. */
public final class RoadsApi {

    /**
     * There are no instances; everything here is static.
     */
    private RoadsApi() { }

    /**
     * The map is concurrent so registration and lookup may run on different threads. It holds no
     * null keys or rules, so a put with null throws NullPointerException.
     */
    private static final Map<class_2960, PlaceRule> RULES = new ConcurrentHashMap<>();
    /**
     * The field is volatile so a grid set on one thread is seen by readers on other threads
     * without locking.
     */
    private static volatile Grid grid;

    /** Lay paths across the world that every place can reach.
     *
     * @param structureSet which set marks the nodes of the grid
     * @param fallback where a node's network sits when its own rule says nothing
     * @param joinOthers true to also reach places registered through {@link #registerPlace}
     */
    public record Grid(class_2960 structureSet, PlaceRule fallback, boolean joinOthers) { }

    /** Picks candidate columns for a structure set. */
    @FunctionalInterface
    public interface Sites {
        /** @return candidate columns as chunk positions */
        List<class_1923> in(class_7869 context);
    }

    /** Give a placed structure a network.
     *
     * @param structure the structure type
     * @param rule where and how it wants the network
     */
    public static void registerPlace(class_2960 structure, PlaceRule rule) {
        // A second rule for the same structure replaces the first.
        RULES.put(structure, rule);
    }

    /** Lay paths across the world to tie the places together. At most one grid is honored.
     *
     * @param structureSet which set marks the nodes
     * @param fallback how the network sits where a node says nothing
     * @param joinOthers true to also serve the registered places
     */
    public static void registerGrid(class_2960 structureSet, PlaceRule fallback, boolean joinOthers) {
        // This overwrites any earlier grid, so the last call wins. That is how only one grid is
        // honored.
        grid = new Grid(structureSet, fallback, joinOthers);
    }

    private static final Map<class_2960, Sites> SITES = new ConcurrentHashMap<>();

    /** Register how to find the sites of a structure set. */
    public static void registerSites(class_2960 structureSet, Sites sites) {
        // A second finder for the same set replaces the first.
        SITES.put(structureSet, sites);
    }

    /** The registered site finders, by structure set. */
    public static Map<class_2960, Sites> sites() { return SITES; }

    /** The rule for a structure, or null.
     *
     * @param structure the structure type
     * @return its rule, or null when Roads leaves it alone
     */
    public static @Nullable PlaceRule rule(class_2960 structure) {
        return RULES.get(structure);
    }

    /** The registered grid, or null without one. */
    public static @Nullable Grid grid() {
        // This stays null until registerGrid has been called.
        return grid;
    }

    /** A placed structure as the network sees it. */
    public record Site(class_2960 structure, int x, int z, int avoid,
                       boolean connected, @Nullable Place.Gate gate) {
        public @Nullable Place.Gate gate() {
            return gate;
        }
    }

    /** Every placed structure near the chunk. */
    public static List<Site> sitesNear(class_3218 level, class_1923 chunk) {
        // A negative reach asks for the default, as the overload below describes.
        return Roads.sitesNear(level, chunk, -1.0f);
    }

    /** Same, with a given reach. Pass negative for the default. */
    public static List<Site> sitesNear(class_3218 level, class_1923 chunk, float reach) {
        return Roads.sitesNear(level, chunk, reach);
    }

    /**
     * The list is copy-on-write so surfaceBiome can iterate while others register, without
     * ConcurrentModificationException. Every add copies the whole list.
     */
    private static final List<Predicate<class_3195>> SURFACE = new CopyOnWriteArrayList<>();

    /** Mark structures as surface ones for the network.
     *
     * @param which matches them
     */
    public static void registerSurfaceBiome(Predicate<class_3195> which) {
        // Duplicates are kept and tested again.
        SURFACE.add(which);
    }

    /** Whether any registered predicate matches. */
    public static boolean surfaceBiome(class_3195 s) {
        // The check stops at the first match. With nothing registered, every structure counts as
        // not surface.
        for (Predicate<class_3195> p : SURFACE) if (p.test(s)) return true;
        return false;
    }

    /** The world a generator serves, or null. */
    public static @Nullable class_3218 level(class_2794 generator) {
        return Roads.level(generator);
    }

    /** Where paths enter a chunk. */
    public static List<class_2338> entries(class_3218 level, class_1923 chunk) {
        return Roads.entries(level, chunk);
    }

    /** The nearest spot of the network, or null. */
    public static double @Nullable [] nearestRoad(class_3218 level, class_2338 at, int reach, int fromPlaces) {
        return Roads.nearest(level, at, reach, fromPlaces);
    }

    /** The nearest place of a structure, or null when nothing near. */
    public static @Nullable class_2338 nearestPlace(class_3218 level, class_2338 from, class_2960 structure, int rings) {
        return Roads.nearestPlace(level, from, structure, rings);
    }

    /** A route over the network from one point to another. */
    public static List<class_2338> route(class_3218 level, class_2338 from, class_2338 to) {
        return Roads.route(level, from, to);
    }
}
