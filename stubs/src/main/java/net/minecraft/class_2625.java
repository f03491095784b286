// Stand-in for Minecraft's SignBlockEntity (intermediary class_2625), written from the mod's callers:
// its front text is read from the saved data's "front_text" through the sign text codec.
package net.minecraft;

public class class_2625 extends class_2586 {
	private class_8242 front = new class_8242();
	private boolean waxed;

	public class_2625(class_2338 pos, class_2680 state) {
		super(pos, state);
	}

	@Override public void method_58691(class_11352 view) {
		class_2520 t = view.get("front_text");
		if (t != null) class_8242.field_43298.parse(class_2509.field_11560, t).result().ifPresent(s -> front = s);
		waxed = view.getBoolean("is_waxed", false);
	}

	public class_8242 frontText() { return front; }

	public boolean waxed() { return waxed; }
}
