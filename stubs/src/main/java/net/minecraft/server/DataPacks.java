// Part of the host stand-in (Minecraft's resource loading, plain): finds the mods' data and asset files on
// the class path, in folders and jars alike.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class DataPacks {
	private DataPacks() {}

	/** Every class-path file whose path starts with prefix and ends with suffix, path to text, sorted by path. */
	public static Map<String, String> find(String prefix, String suffix) {
		Map<String, String> out = new TreeMap<>();
		for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
			Path root = Path.of(entry);
			try {
				if (Files.isDirectory(root)) {
					Path dir = root.resolve(prefix);
					if (!Files.isDirectory(dir)) continue;
					try (Stream<Path> files = Files.walk(dir)) {
						for (Path f : (Iterable<Path>) files::iterator) {
							String rel = root.relativize(f).toString().replace('\\', '/');
							if (Files.isRegularFile(f) && rel.endsWith(suffix)) out.putIfAbsent(rel, Files.readString(f));
						}
					}
				} else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
					try (JarFile jar = new JarFile(root.toFile())) {
						for (var e : (Iterable<java.util.jar.JarEntry>) jar.stream()::iterator)
							if (!e.isDirectory() && e.getName().startsWith(prefix) && e.getName().endsWith(suffix))
								out.putIfAbsent(e.getName(), new String(jar.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return out;
	}

	/** For data/<ns>/<kind>/<path>.json: the id <ns>:<path>, or null for another file. */
	public static net.minecraft.class_2960 id(String file, String kind) {
		String[] p = file.split("/", 4);
		if (p.length < 4 || !p[0].equals("data") || !file.endsWith(".json")) return null;
		String rest = file.substring(("data/" + p[1] + "/").length());
		if (!rest.startsWith(kind + "/")) return null;
		return net.minecraft.class_2960.method_12829(p[1] + ":" + rest.substring(kind.length() + 1, rest.length() - 5));
	}
}
