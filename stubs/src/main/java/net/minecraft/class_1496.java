// Stand-in for Minecraft's AbstractHorseEntity (intermediary class_1496), written from the mod's callers.
package net.minecraft;

public abstract class class_1496 extends class_1308 {
	private boolean tame;

	protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
		super(type, world);
	}

	/** setTame */
	public void method_6766(boolean tame) { this.tame = tame; }

	@Override protected void writeCustom(class_11362 view) {
		super.writeCustom(view);
		view.putBoolean("Tame", tame);
	}

	@Override protected void readCustom(class_11352 view) {
		super.readCustom(view);
		tame = view.getBoolean("Tame", tame);
	}
}
