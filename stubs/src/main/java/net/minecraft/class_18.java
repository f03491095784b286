// Stand-in for Minecraft's PersistentState (intermediary class_18), written from the mod's callers.
package net.minecraft;

/** Saved data of a world; {@link class_26} writes it when it is dirty. */
public abstract class class_18 {
	private boolean dirty;

	/** markDirty */
	public void method_80() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
