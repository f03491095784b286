// Stand-in for Fabric API's ServerWorldEvents: the host fires LOAD for each world it builds and UNLOAD at stop.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerWorldEvents {
	private ServerWorldEvents() {}

	public static final Event<Load> LOAD = new Event<>(l -> (s, w) -> { for (Load x : l) x.onWorldLoad(s, w); });
	public static final Event<Unload> UNLOAD = new Event<>(l -> (s, w) -> { for (Unload x : l) x.onWorldUnload(s, w); });

	@FunctionalInterface
	public interface Load {
		void onWorldLoad(MinecraftServer server, class_3218 world);
	}

	@FunctionalInterface
	public interface Unload {
		void onWorldUnload(MinecraftServer server, class_3218 world);
	}
}
