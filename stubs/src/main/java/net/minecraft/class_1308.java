// Stand-in for Minecraft's MobEntity (intermediary class_1308), written from the mod's callers.
package net.minecraft;

public class class_1308 extends class_1309 {
	private boolean persistent;

	public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
		super(type, world);
	}

	/** initialize: a plain mob needs no setting up; the data passes through. */
	public class_1315 method_5943(class_5281 world, class_1266 difficulty, class_3730 reason, class_1315 data) {
		return data;
	}

	/** setPersistent: never despawns. */
	public void method_5971() { persistent = true; }

	@Override protected void writeCustom(class_11362 view) {
		super.writeCustom(view);
		view.putBoolean("PersistenceRequired", persistent);
	}

	@Override protected void readCustom(class_11352 view) {
		super.readCustom(view);
		persistent = view.getBoolean("PersistenceRequired", persistent);
	}
}
