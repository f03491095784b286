// Stand-in for Minecraft's StructurePlacement (intermediary class_6874), written from the mod's callers:
// which chunks a structure set starts its structures in.
package net.minecraft;

public abstract class class_6874 {
	/** shouldGenerate: does the set start a structure in this chunk. */
	public abstract boolean method_41639(class_7869 calculator, int chunkX, int chunkZ);
}
