// Stand-in for Minecraft's StructurePiecesCollector (intermediary class_6626), written from the mod's
// callers: gathers piece boxes while a structure lays itself out.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_6626 {
	private final List<class_3341> pieces = new ArrayList<>();

	public void add(class_3341 box) { pieces.add(box); }

	/** toList. */
	public class_6624 method_38714() { return new class_6624(List.copyOf(pieces)); }
}
