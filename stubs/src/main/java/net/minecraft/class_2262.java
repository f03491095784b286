// Stand-in for Minecraft's BlockPosArgumentType (intermediary class_2262), written from the mod's callers.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Three coordinates, each an integer, or ~ / ~n relative to the source's position. */
public class class_2262 implements ArgumentType<class_2262.Coords> {
	/** One coordinate as typed: absolute, or an offset from the source's position (relative). */
	public record Coord(boolean relative, double value) {
		public double resolve(double origin) { return relative ? origin + value : value; }
	}

	/** The parse result, resolved against a source when the command runs. */
	public record Coords(Coord x, Coord y, Coord z) {
		public class_243 resolve(class_243 origin) {
			return new class_243(x.resolve(origin.field_1352), y.resolve(origin.field_1351), z.resolve(origin.field_1350));
		}
	}

	private class_2262() {}

	public static class_2262 method_9698() { return new class_2262(); }

	public static class_2338 method_48299(CommandContext<class_2168> context, String name) {
		return class_2338.method_49638(context.getArgument(name, Coords.class).resolve(context.getSource().method_9222()));
	}

	@Override
	public Coords parse(StringReader reader) throws CommandSyntaxException { return read(reader, true); }

	/** Reads three space-separated coordinates: integers only, or doubles with whole x and z centred (+0.5). */
	static Coords read(StringReader r, boolean integers) throws CommandSyntaxException {
		int start = r.getCursor();
		Coord x = coord(r, integers, true);
		space(r, start);
		Coord y = coord(r, integers, false);
		space(r, start);
		return new Coords(x, y, coord(r, integers, true));
	}

	private static void space(StringReader r, int start) throws CommandSyntaxException {
		if (r.canRead() && r.peek() == ' ') { r.skip(); return; }
		r.setCursor(start);
		throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", r.getString(), start);
	}

	private static Coord coord(StringReader r, boolean integers, boolean centre) throws CommandSyntaxException {
		if (r.canRead() && r.peek() == '~') {
			r.skip();
			return new Coord(true, r.canRead() && r.peek() != ' ' ? r.readDouble() : 0);
		}
		if (integers) return new Coord(false, r.readInt());
		int start = r.getCursor();
		double v = r.readDouble();
		return new Coord(false, centre && r.getString().substring(start, r.getCursor()).indexOf('.') < 0 ? v + 0.5 : v);
	}
}
