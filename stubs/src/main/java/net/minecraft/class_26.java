// Stand-in for Minecraft's PersistentStateManager (intermediary class_26), written from the mod's callers.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.serialization.DataResult;

/** A world's saved data, one file {@code <dataDir>/<id>.dat} per kind. */
public final class class_26 {
	private static final Logger LOGGER = LoggerFactory.getLogger(class_26.class);
	/** The data version written into every file. */
	public static final int DATA_VERSION = 4671;

	private final Path dataDir;
	private final Map<String, class_18> loaded = new LinkedHashMap<>();
	private final Map<String, class_10741<?>> types = new LinkedHashMap<>();

	public class_26(Path dataDir) {
		this.dataDir = dataDir;
	}

	/** getOrCreate: the state of this kind, read from its file on first ask or made fresh. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends class_18> T method_17924(class_10741<T> type) {
		class_18 state = loaded.get(type.id());
		if (state == null) {
			state = load(type);
			loaded.put(type.id(), state);
			types.put(type.id(), type);
		}
		return (T) state;
	}

	private <T extends class_18> T load(class_10741<T> type) {
		Path file = file(type.id());
		if (Files.exists(file)) {
			try {
				class_2487 tag = class_2507.readCompressed(file);
				DataResult<T> result = type.codec().parse(class_2509.field_11560, tag.method_68568("data"));
				if (result.isSuccess()) return result.getOrThrow();
				LOGGER.warn("Could not parse saved data {}: {}", file, result.error().orElse(""));
			} catch (IOException | RuntimeException e) {
				LOGGER.warn("Could not read saved data {}", file, e);
			}
		}
		return type.constructor().get();
	}

	/** Writes every dirty state to its file and marks it clean; a state that fails stays dirty. */
	public synchronized void save() {
		loaded.forEach((id, state) -> {
			if (state.isDirty()) write(types.get(id), state);
		});
	}

	@SuppressWarnings("unchecked")
	private <T extends class_18> void write(class_10741<T> type, class_18 state) {
		DataResult<class_2520> data = type.codec().encodeStart(class_2509.field_11560, (T) state);
		if (!data.isSuccess()) {
			LOGGER.error("Could not encode saved data {}: {}", type.id(), data.error().orElse(""));
			return;
		}
		class_2487 tag = new class_2487();
		tag.method_10566("data", data.getOrThrow());
		tag.putInt("DataVersion", DATA_VERSION);
		try {
			Files.createDirectories(dataDir);
			class_2507.writeCompressed(tag, file(type.id()));
			state.setDirty(false);
		} catch (IOException e) {
			LOGGER.error("Could not save data {}", file(type.id()), e);
		}
	}

	private Path file(String id) {
		return dataDir.resolve(id + ".dat");
	}
}
