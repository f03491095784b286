// Stand-in for Forge Config API Port's ConfigRegistry (Fabric), written from the mod's callers; files via ModConfigSpec.
package fuzs.forgeconfigapiport.fabric.api.v5;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigRegistry {
	public static final ConfigRegistry INSTANCE = new ConfigRegistry();
	/** Where the config files live; the host sets it before mods start, tests may too. */
	public static volatile Path configDir = Path.of("config");

	private ConfigRegistry() {}

	/**
	 * Loads {@code <configDir>/<modId>-<type>.toml} into the spec at once, writing it with the defaults if
	 * missing and correcting it if needed. Registering the same spec again reloads the file.
	 */
	public void register(String modId, ModConfig.Type type, ModConfigSpec spec) {
		spec.load(configDir.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
	}
}
