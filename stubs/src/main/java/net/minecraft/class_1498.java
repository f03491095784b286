// Stand-in for Minecraft's HorseEntity (intermediary class_1498), written from the mod's callers.
package net.minecraft;

/** A horse that may be leashed to a post, read from its data as "leash": [x, y, z]. */
public class class_1498 extends class_1496 {
	private class_2338 leash;

	public class_1498(class_1299<? extends class_1498> type, class_1937 world) {
		super(type, world);
	}

	/** The post the horse is leashed to, or null. */
	public class_2338 leashPos() { return leash; }

	@Override protected void writeCustom(class_11362 view) {
		super.writeCustom(view);
		if (leash != null) view.put("leash", new class_2495(new int[] { leash.method_10263(), leash.method_10264(), leash.method_10260() }));
	}

	@Override protected void readCustom(class_11352 view) {
		super.readCustom(view);
		view.getIntArray("leash").filter(a -> a.length == 3).ifPresent(a -> leash = new class_2338(a[0], a[1], a[2]));
	}
}
