// Stand-in for Minecraft's Vec3ArgumentType (intermediary class_2277), written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Three coordinates, each a number or ~ / ~n; whole numbers for x and z mean the block's centre. */
public class class_2277 implements ArgumentType<class_2262.Coords> {
	private class_2277() {}

	public static class_2277 method_9737() { return new class_2277(); }

	public static class_243 method_9736(CommandContext<class_2168> context, String name) {
		return context.getArgument(name, class_2262.Coords.class).resolve(context.getSource().method_9222());
	}

	@Override
	public class_2262.Coords parse(StringReader reader) throws CommandSyntaxException { return class_2262.read(reader, false); }
}
