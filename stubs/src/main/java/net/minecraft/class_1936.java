// Stand-in for Minecraft's WorldAccess (intermediary class_1936), written from the mod's callers.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_1922, class_5539 {
	boolean method_8652(class_2338 pos, class_2680 state, int flags);

	MinecraftServer method_8503();

	class_5455 method_30349();

	class_2791 method_8392(int chunkX, int chunkZ);

	default class_1266 method_8404(class_2338 pos) { return new class_1266(); }
}
