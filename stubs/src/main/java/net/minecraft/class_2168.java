// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168), written from the mod's callers.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
	/** What method_75037 returns: the permissions the source holds. */
	public interface Permissions {
		boolean hasPermission(class_12099 permission);
	}

	private final MinecraftServer server;
	private final class_3218 world;
	private final class_243 pos;
	private final class_1297 entity;
	private final int permissionLevel;
	private final Consumer<String> output;

	/** Feedback and errors go to output as plain lines; entity may be null (the console). */
	public class_2168(MinecraftServer server, class_3218 world, class_243 pos, class_1297 entity, int permissionLevel, Consumer<String> output) {
		this.server = server; this.world = world; this.pos = pos; this.entity = entity;
		this.permissionLevel = permissionLevel; this.output = output;
	}

	public class_3218 method_9225() { return world; }
	public class_243 method_9222() { return pos; }
	public class_1297 method_9228() { return entity; }
	public Permissions method_75037() { return p -> permissionLevel >= p.level(); }

	/** Sends feedback; with one console there is no one else to broadcast to. */
	public void method_9226(Supplier<class_2561> feedback, boolean broadcast) { output.accept(feedback.get().getString()); }

	/** Sends an error (the console prints it as it is). */
	public void method_9213(class_2561 message) { output.accept(message.getString()); }
}
