// Stand-in for Minecraft's Fluid (intermediary class_3611): water, lava or none.
package net.minecraft;

public final class class_3611 {
	/**
	 * Only three fluids; Minecraft also registers flowing_water and flowing_lava.
	 */
	public static final class_3611 EMPTY = new class_3611("empty"), WATER = new class_3611("water"), LAVA = new class_3611("lava");
	private final class_6880.class_6883<class_3611> entry;

	private class_3611(String id) {
		entry = class_7923.FLUID.add(class_2960.of(id), this);
	}

	static {
		class_7923.FLUID.entryOf(WATER).bind(class_3486.field_15517);
		class_7923.FLUID.entryOf(LAVA).bind(class_3486.field_15518);
	}

	public class_6880.class_6883<class_3611> entry() { return entry; }
}
