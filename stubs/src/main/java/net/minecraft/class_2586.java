// Stand-in for Minecraft's BlockEntity (intermediary class_2586), written from the mod's callers.
package net.minecraft;

public abstract class class_2586 {
	protected final class_2338 pos;
	protected final class_2680 state;

	protected class_2586(class_2338 pos, class_2680 state) {
		this.pos = pos;
		this.state = state;
	}

	public class_2338 getPos() { return pos; }

	/** Reads the block entity's saved data, without components. */
	public abstract void method_58691(class_11352 view);
}
