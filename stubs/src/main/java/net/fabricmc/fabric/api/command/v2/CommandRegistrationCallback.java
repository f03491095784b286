// Stand-in for Fabric API's CommandRegistrationCallback: the host fires it once with the server's dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_7157;

@FunctionalInterface
public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = new Event<>(l -> (d, a, e) -> { for (CommandRegistrationCallback c : l) c.register(d, a, e); });

	void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, Environment environment);

	/** Where the commands are registered: this host is a dedicated server. */
	enum Environment { ALL, DEDICATED, INTEGRATED }
}
