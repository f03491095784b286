// Stand-in for Minecraft's FluidState (intermediary class_3610), written from the mod's callers.
package net.minecraft;

/**
 * There is no level; flowing keeps the still fluid, unlike Minecraft's separate flowing fluids.
 */
public record class_3610(class_3611 fluid, boolean still) {
	public static final class_3610 EMPTY = new class_3610(class_3611.EMPTY, false);
	public static final class_3610 WATER = new class_3610(class_3611.WATER, true);
	public static final class_3610 LAVA = new class_3610(class_3611.LAVA, true);

	public boolean method_15769() { return fluid == class_3611.EMPTY; }

	public boolean method_15771() { return still && fluid != class_3611.EMPTY; }

	public boolean method_15767(class_6862<class_3611> tag) { return fluid.entry().method_40220(tag); }
}
