// Stand-in for Minecraft's PlacedFeature (intermediary class_6796): a configured feature run once a chunk
// at the chunk's corner (placement modifiers are not modelled).
package net.minecraft;

public record class_6796(class_6880<class_2975> feature) {
}
