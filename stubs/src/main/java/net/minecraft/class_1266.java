// Stand-in for Minecraft's LocalDifficulty (intermediary class_1266): a plain normal difficulty.
package net.minecraft;

public final class class_1266 {
}
