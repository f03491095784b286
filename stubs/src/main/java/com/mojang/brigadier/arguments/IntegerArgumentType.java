// Stand-in for Brigadier's IntegerArgumentType, written from the mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
	private final int min, max;

	private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }

	/**
	 * Brigadier also has integer(min) with no upper bound, plus getMinimum and getMaximum; this
	 * stub has only these two factories.
	 */
	public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE, Integer.MAX_VALUE); }
	public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
	public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

	@Override
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor(), v = reader.readInt();
		String bad = v < min ? "Integer must not be less than " + min + ", found " + v : v > max ? "Integer must not be more than " + max + ", found " + v : null;
		if (bad == null) return v;
		reader.setCursor(start);
		throw new CommandSyntaxException(bad, reader.getString(), start);
	}
}
