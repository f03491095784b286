// Stand-in for Minecraft's StructureWorldAccess (intermediary class_5281), written from the mod's callers:
// what a feature is given to build in.
package net.minecraft;

public interface class_5281 extends class_1936 {
	class_3218 method_8410();

	long method_8412();

	void method_30771(class_1297 entity);
}
