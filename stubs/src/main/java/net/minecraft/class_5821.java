// Stand-in for Minecraft's FeatureContext (intermediary class_5821), written from the mod's callers.
package net.minecraft;

public record class_5821<FC>(class_5281 method_33652, class_2338 method_33655, FC config) {
}
