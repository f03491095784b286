// Stand-in for Minecraft's RegistryEntryList (intermediary class_6885), written from the mod's callers.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public record class_6885<T>(List<class_6880<T>> entries) {
	public Stream<class_6880<T>> method_40239() { return entries.stream(); }

	public boolean method_40241(class_6880<T> entry) { return entries.contains(entry); }
}
