// Stand-in for Minecraft's EquipmentSlot (intermediary class_1304), written from the mod's callers.
package net.minecraft;

public enum class_1304 {
	field_55946("saddle"); // SADDLE

	private final String name;

	class_1304(String name) { this.name = name; }

	/** getName: the slot's name in saved data. */
	public String method_5923() { return name; }
}
