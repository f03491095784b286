// Stand-in for Minecraft's LivingEntity (intermediary class_1309), written from the mod's callers: equipment.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1309 extends class_1297 {
	private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

	public class_1309(class_1299<?> type, class_1937 world) {
		super(type, world);
	}

	/** equipStack: an empty stack clears the slot. */
	public void method_5673(class_1304 slot, class_1799 stack) {
		if (stack == null || stack.method_7960()) equipment.remove(slot);
		else equipment.put(slot, stack);
	}

	/** Saved as "equipment": {slot: {id, count}}. */
	@Override protected void writeCustom(class_11362 view) {
		super.writeCustom(view);
		if (equipment.isEmpty()) return;
		class_2487 all = new class_2487();
		equipment.forEach((slot, stack) -> {
			class_2487 s = new class_2487();
			// Only the id and count are written here, while Minecraft's item stack codec also
			// saves the stack's data components.
			s.putString("id", stack.method_7909().id().toString());
			s.putInt("count", stack.method_7947());
			all.method_10566(slot.method_5923(), s);
		});
		view.put("equipment", all);
	}

	@Override protected void readCustom(class_11352 view) {
		super.readCustom(view);
		if (!(view.get("equipment") instanceof class_2487 all)) return;
		for (class_1304 slot : class_1304.values()) {
			if (!(all.get(slot.method_5923()) instanceof class_2487 s)) continue;
			class_2960 id = class_2960.method_12829(s.getString("id", ""));
			class_1792 item = id == null ? null : class_1802.method_7867(id);
			if (item != null) method_5673(slot, new class_1799(item, s.getInt("count", 1)));
		}
	}
}
