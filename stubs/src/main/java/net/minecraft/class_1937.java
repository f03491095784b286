// Stand-in for Minecraft's World (intermediary class_1937), written from the mod's callers.
package net.minecraft;

public abstract class class_1937 implements class_1936 {
	public static final class_5321<class_2378<class_1937>> DIMENSION = class_5321.ofRegistry(class_2960.of("dimension"));
	public static final class_5321<class_1937> field_25179 = class_5321.method_29179(DIMENSION, class_2960.of("overworld"));
	public static final class_5321<class_1937> field_25180 = class_5321.method_29179(DIMENSION, class_2960.of("the_nether"));
	public static final class_5321<class_1937> field_25181 = class_5321.method_29179(DIMENSION, class_2960.of("the_end"));

	/**
	 * Abstract in this stub; Minecraft's World returns the key it was constructed with.
	 */
	public abstract class_5321<class_1937> method_27983();

	public abstract class_2874 method_8597();
}
