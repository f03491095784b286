// Stand-in for Minecraft's VerticalBlockSample (intermediary class_4966): one column of base terrain.
package net.minecraft;

public record class_4966(int bottomY, class_2680[] states) {
	public class_2680 method_32892(int y) {
		int i = y - bottomY;
		return i >= 0 && i < states.length ? states[i] : class_2246.field_10124.method_9564();
	}
}
