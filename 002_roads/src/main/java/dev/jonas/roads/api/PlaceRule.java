package dev.jonas.roads.api;

import java.util.function.IntBinaryOperator;

import net.minecraft.class_1923;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7138;

import org.jetbrains.annotations.Nullable;

/** Decides where and how one place wants the network to treat it. */
@FunctionalInterface
public interface PlaceRule {

    /** Where to place a network for one place, and how tightly. Null to leave it alone. */
    @Nullable Place resolve(Context context);

    /** Everything a rule is given about the place and its terrain.
     *
     * @param surface ground height under any column
     * @param floor floor height under any column
     */
    record Context(class_3218 level, class_2794 generator, class_7138 randomState, class_1923 chunk, int x,
                   int z, class_2960 structure, IntBinaryOperator surface, IntBinaryOperator floor) { }
}
