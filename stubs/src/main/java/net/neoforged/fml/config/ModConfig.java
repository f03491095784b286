// Stand-in for NeoForge's ModConfig, written from the mod's callers: only the kinds of config file.
package net.neoforged.fml.config;

public final class ModConfig {
	/** Which side a config file belongs to; its lower-case name ends the file name. */
	public enum Type { COMMON, CLIENT, SERVER, STARTUP }

	private ModConfig() {}
}
