// Stand-in for NeoForge's ModConfigSpec, written from the mod's callers; backed by night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;

/** The layout of one TOML config file: sections and typed values with defaults, comments and checks. */
public final class ModConfigSpec {
	private static final Logger LOG = LogUtils.getLogger();

	/** Sections and values in definition order, as they are written. */
	private final List<Object> entries;
	private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
	/** Every path that is a table: pushed sections and the parents of values. */
	private final Set<List<String>> tables = new HashSet<>();

	private ModConfigSpec(List<Object> entries) {
		this.entries = List.copyOf(entries);
		for (Object e : this.entries) {
			List<String> path = e instanceof Section s ? s.path : ((ConfigValue<?>) e).path;
			if (values.containsKey(path) || e instanceof ConfigValue<?> && tables.contains(path))
				throw new IllegalArgumentException("Config path defined twice: " + String.join(".", path));
			for (int i = 1; i < path.size(); i++) tables.add(path.subList(0, i));
			if (e instanceof ConfigValue<?> v) values.put(path, v);
			else tables.add(path);
		}
		for (List<String> t : tables) if (values.containsKey(t)) throw new IllegalArgumentException("Config path is both a section and a value: " + String.join(".", t));
	}

	/**
	 * Loads the values from a TOML file (used by ConfigRegistry): writes the file with the defaults if it is
	 * missing; otherwise reads it, puts the default in place of each missing or invalid value, drops invalid
	 * list elements and unknown keys, warns about each, and writes the file back if anything was corrected.
	 */
	public synchronized void load(Path file) {
		String name = file.getFileName().toString();
		boolean rewrite = true;
		if (Files.notExists(file)) {
			values.values().forEach(v -> v.set(null));
		} else {
			CommentedConfig read;
			try (Reader r = Files.newBufferedReader(file)) {
				read = new TomlParser().parse(r);
			} catch (ParsingException e) {
				LOG.warn("Config {} is not valid TOML ({}); keeping it as {}.bak and writing the defaults", file, e.getMessage(), name);
				values.values().forEach(v -> v.set(null));
				try {
					Files.move(file, file.resolveSibling(name + ".bak"), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException x) {
					LOG.error("Could not back up config {}", file, x);
					return;
				}
				read = null;
			} catch (IOException e) {
				LOG.error("Could not read config {}; using the defaults", file, e);
				values.values().forEach(v -> v.set(null));
				return;
			}
			if (read != null) rewrite = correct(read, name);
		}
		if (rewrite) write(file);
	}

	/** Takes the values from a parsed file into the spec; true if anything had to be corrected. */
	private boolean correct(CommentedConfig read, String name) {
		boolean changed = false;
		for (ConfigValue<?> v : values.values()) {
			String key = String.join(".", v.path);
			Object raw = find(read, v.path), fixed = raw == null ? null : v.convert(raw);
			if (raw == null) LOG.info("Config {}: {} is missing, using the default {}", name, key, v.def);
			else if (fixed == null) LOG.warn("Config {}: {} = {} is of the wrong type or out of range, using the default {}", name, key, raw, v.def);
			else if (v instanceof ListValue<?> l && raw instanceof List<?> list) {
				for (Object o : list) {
					if (l.validator.test(o)) continue;
					LOG.warn("Config {}: dropped the invalid element {} from {}", name, o, key);
					changed = true;
				}
			}
			changed |= fixed == null;
			v.set(fixed);
		}
		return unknown(read, List.of(), name) | changed;
	}

	private static Object find(UnmodifiableConfig c, List<String> path) {
		Object o = c;
		for (String k : path) {
			if (!(o instanceof UnmodifiableConfig t)) return null;
			o = t.get(List.of(k));
		}
		return o;
	}

	/** Warns about each key of the file the spec doesn't define; true if there are any (they are dropped). */
	private boolean unknown(UnmodifiableConfig c, List<String> prefix, String name) {
		boolean found = false;
		for (UnmodifiableConfig.Entry e : c.entrySet()) {
			List<String> path = new ArrayList<>(prefix);
			path.add(e.getKey());
			if (values.containsKey(path)) continue;
			if (tables.contains(path) && e.<Object>getValue() instanceof UnmodifiableConfig t) {
				found |= unknown(t, path, name);
			} else {
				LOG.warn("Config {}: {} is not a known setting, removing it", name, String.join(".", path));
				found = true;
			}
		}
		return found;
	}

	/** Writes every section and value with its comments, in definition order, values as now loaded. */
	private void write(Path file) {
		CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
		for (Object e : entries) {
			List<String> path, comment;
			if (e instanceof Section s) {
				table(out, path = s.path);
				comment = s.comment;
			} else {
				ConfigValue<?> v = (ConfigValue<?>) e;
				table(out, (path = v.path).subList(0, path.size() - 1));
				out.set(path, v.get());
				comment = v.comment();
			}
			if (!comment.isEmpty()) out.setComment(path, String.join("\n", comment));
		}
		try {
			StringWriter w = new StringWriter();
			new TomlWriter().write(out, w);
			if (file.getParent() != null) Files.createDirectories(file.getParent());
			Files.writeString(file, w.toString());
		} catch (IOException x) {
			LOG.error("Could not write config {}", file, x);
		}
	}

	private static void table(Config c, List<String> path) {
		for (String k : path) {
			if (c.<Object>get(List.of(k)) instanceof Config t) {
				c = t;
			} else {
				Config t = c.createSubConfig();
				c.set(List.of(k), t);
				c = t;
			}
		}
	}

	private static List<String> split(String path) {
		return List.of(path.split("\\."));
	}

	private record Section(List<String> path, List<String> comment) {}

	public static final class Builder {
		private final List<Object> entries = new ArrayList<>();
		private final List<String> current = new ArrayList<>();
		private final Deque<Integer> pushed = new ArrayDeque<>();
		private List<String> comment = List.of();

		/** Sets the comment of the next define or push. */
		public Builder comment(String... lines) {
			comment = List.of(lines);
			return this;
		}

		/** Opens a section (a TOML table); the values defined until its pop() go into it. */
		public Builder push(String path) {
			List<String> keys = split(path);
			current.addAll(keys);
			pushed.push(keys.size());
			entries.add(new Section(List.copyOf(current), takeComment()));
			return this;
		}

		/** Closes the section of the last push. */
		public Builder pop() {
			if (pushed.isEmpty()) throw new IllegalStateException("pop() without push()");
			for (int n = pushed.pop(); n > 0; n--) current.removeLast();
			return this;
		}

		public BooleanValue define(String path, boolean defaultValue) {
			return add(new BooleanValue(path(path), defaultValue, takeComment()));
		}

		public ConfigValue<String> define(String path, String defaultValue) {
			return add(new ConfigValue<>(path(path), defaultValue, takeComment()));
		}

		public IntValue defineInRange(String path, int defaultValue, int min, int max) {
			if (min > max || defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Bad range for " + path);
			return add(new IntValue(path(path), defaultValue, takeComment(), min, max));
		}

		public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
			if (!(min <= max && defaultValue >= min && defaultValue <= max)) throw new IllegalArgumentException("Bad range for " + path);
			return add(new DoubleValue(path(path), defaultValue, takeComment(), min, max));
		}

		/** A list, which may be empty; elements failing the validator are dropped when the file is read. */
		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElement,
				Predicate<Object> elementValidator) {
			return add(new ListValue<T>(path(path), List.copyOf(defaultValue), takeComment(), elementValidator));
		}

		public ModConfigSpec build() {
			if (!pushed.isEmpty()) throw new IllegalStateException("Section " + String.join(".", current) + " pushed but never popped");
			return new ModConfigSpec(entries);
		}

		private <V extends ConfigValue<?>> V add(V value) {
			entries.add(value);
			return value;
		}

		private List<String> path(String key) {
			List<String> p = new ArrayList<>(current);
			p.addAll(split(key));
			return List.copyOf(p);
		}

		private List<String> takeComment() {
			List<String> c = comment;
			comment = List.of();
			return c;
		}
	}

	/** One setting at its full dotted path; get() gives the loaded value, or the default while none is loaded. */
	public static class ConfigValue<T> {
		private final List<String> path;
		private final T def;
		private final List<String> comment;
		private volatile T value;

		private ConfigValue(List<String> path, T def, List<String> comment) {
			this.path = path;
			this.def = def;
			this.comment = comment;
		}

		public T get() {
			T v = value;
			return v == null ? def : v;
		}

		/** The value as read from a file, in this value's type, or null if it is of the wrong type or out of range. */
		Object convert(Object raw) {
			return def.getClass().isInstance(raw) ? raw : null;
		}

		/** The comment lines written above the value. */
		List<String> comment() {
			return comment;
		}

		@SuppressWarnings("unchecked")
		private void set(Object v) {
			value = (T) v;
		}
	}

	public static final class BooleanValue extends ConfigValue<Boolean> {
		private BooleanValue(List<String> path, boolean def, List<String> comment) {
			super(path, def, comment);
		}
	}

	public static final class IntValue extends ConfigValue<Integer> {
		private final int min, max;

		private IntValue(List<String> path, int def, List<String> comment, int min, int max) {
			super(path, def, comment);
			this.min = min;
			this.max = max;
		}

		@Override
		Object convert(Object raw) {
			return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
					? ((Number) raw).intValue() : null;
		}

		@Override
		List<String> comment() {
			return withRange(super.comment(), min + " ~ " + max);
		}
	}

	public static final class DoubleValue extends ConfigValue<Double> {
		private final double min, max;

		private DoubleValue(List<String> path, double def, List<String> comment, double min, double max) {
			super(path, def, comment);
			this.min = min;
			this.max = max;
		}

		@Override
		Object convert(Object raw) {
			return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
		}

		@Override
		List<String> comment() {
			return withRange(super.comment(), min + " ~ " + max);
		}
	}

	private static final class ListValue<T> extends ConfigValue<List<? extends T>> {
		private final Predicate<Object> validator;

		private ListValue(List<String> path, List<? extends T> def, List<String> comment, Predicate<Object> validator) {
			super(path, def, comment);
			this.validator = validator;
		}

		@Override
		Object convert(Object raw) {
			return raw instanceof List<?> l ? l.stream().filter(validator).toList() : null;
		}
	}

	private static List<String> withRange(List<String> comment, String range) {
		List<String> c = new ArrayList<>(comment);
		c.add("Range: " + range);
		return c;
	}
}
