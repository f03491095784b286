// Stand-in for Minecraft's Random (intermediary class_5819), written from the mod's callers.
package net.minecraft;

public interface class_5819 {
	void setSeed(long seed);

	int nextInt();

	/** nextInt(bound): 0 to bound - 1. */
	int method_43048(int bound);

	long nextLong();

	boolean nextBoolean();

	float nextFloat();

	double nextDouble();
}
