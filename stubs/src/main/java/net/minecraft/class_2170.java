// Stand-in for Minecraft's CommandManager (intermediary class_2170), written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

public final class class_2170 {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final int CONTEXT = 10;

	private class_2170() {}

	public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { return LiteralArgumentBuilder.literal(literal); }

	public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/** Runs one typed line (a leading '/' is dropped); failures go to the source's errors, and give 0. */
	public static int execute(CommandDispatcher<class_2168> d, String line, class_2168 src) {
		String command = line.startsWith("/") ? line.substring(1) : line;
		try {
			return d.execute(command, src);
		} catch (CommandSyntaxException e) {
			src.method_9213(class_2561.method_43470(e.getRawMessage()));
			String in = e.getInput();
			if (in != null && e.getCursor() >= 0) {
				int c = Math.min(in.length(), e.getCursor());
				// The context goes out as one plain line here, while Minecraft styles it: gray,
				// the text after the cursor red and underlined, and the marker red italic.
				src.method_9213(class_2561.method_43470((c > CONTEXT ? "..." : "") + in.substring(Math.max(0, c - CONTEXT)) + "<--[HERE]"));
			}
		} catch (RuntimeException e) {
			LOGGER.error("Command exception: /{}", command, e);
			src.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
		}
		return 0;
	}
}
