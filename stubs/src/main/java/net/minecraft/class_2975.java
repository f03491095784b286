// Stand-in for Minecraft's ConfiguredFeature (intermediary class_2975): a feature with its config.
package net.minecraft;

public record class_2975(class_3031<?> feature, Object config) {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean generate(class_5281 world, class_2338 origin) {
		return ((class_3031) feature).method_13151(new class_5821<>(world, origin, config));
	}
}
