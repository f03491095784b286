// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225), written from the mod's callers.
package net.minecraft;

public interface class_7225<T> {
	/** Stand-in for RegistryWrapper.WrapperLookup: the registries a reader or writer may look things up in. */
	interface class_7874 {
	}
}
