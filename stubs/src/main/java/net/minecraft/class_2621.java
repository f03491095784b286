// Stand-in for Minecraft's LootableContainerBlockEntity (intermediary class_2621), written from the
// mod's callers: a container that remembers which loot table fills it and with what seed.
package net.minecraft;

public abstract class class_2621 extends class_2586 {
	private class_5321<class_52> lootTable;
	private long lootSeed;

	protected class_2621(class_2338 pos, class_2680 state) {
		super(pos, state);
	}

	public void method_54867(class_5321<class_52> table, long seed) {
		lootTable = table;
		lootSeed = seed;
	}

	public class_5321<class_52> lootTable() { return lootTable; }

	public long lootSeed() { return lootSeed; }

	@Override public void method_58691(class_11352 view) {
		String t = view.getString("LootTable", null);
		if (t != null) method_54867(class_5321.method_29179(class_7924.field_50079, class_2960.of(t)), (long) view.nbt().method_68563("LootTableSeed", 0));
	}
}
