// Stand-in for Minecraft's SignText (intermediary class_8242), written from the mod's callers: four
// lines and the glow flag, with a codec writing {messages: [...], has_glowing_text: bool}. A literal
// line is written as a string, a translatable one as {translate, fallback}.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_8242 {
	/**
	 * No dye colour and no filtered lines: Minecraft's SignText also holds both, and its codec
	 * writes them as color and filtered_messages.
	 */
	private final class_2561[] messages;
	private final boolean glowing;

	public class_8242() {
		this(new class_2561[] { class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473() }, false);
	}

	private class_8242(class_2561[] messages, boolean glowing) {
		this.messages = messages;
		this.glowing = glowing;
	}

	public class_8242 method_49857(int line, class_2561 text) {
		class_2561[] m = messages.clone();
		m[line] = text;
		return new class_8242(m, glowing);
	}

	public class_8242 method_49867(boolean glow) { return new class_8242(messages, glow); }

	public class_2561 line(int i) { return messages[i]; }

	public boolean glowing() { return glowing; }

	public List<String> lines() { return Arrays.stream(messages).map(class_2561::getString).toList(); }

	public static final Codec<class_8242> field_43298 = new Codec<>() {
		@Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_8242 value) {
			Map<T, T> map = new HashMap<>();
			map.put(ops.createString("messages"), ops.createList(Arrays.stream(value.messages).map(t -> text(ops, t))));
			map.put(ops.createString("has_glowing_text"), ops.createBoolean(value.glowing));
			return DataResult.success(ops.createMap(map));
		}

		private static <T> T text(DynamicOps<T> ops, class_2561 t) {
			// Style and translation arguments are dropped here, unlike the game's text codec,
			// which writes them.
			if (!(t instanceof class_5250 m) || m.literal() != null) return ops.createString(t.getString());
			Map<T, T> map = new HashMap<>();
			map.put(ops.createString("translate"), ops.createString(m.key()));
			if (m.fallback() != null) map.put(ops.createString("fallback"), ops.createString(m.fallback()));
			return ops.createMap(map);
		}

		@Override public <T> DataResult<class_8242> parse(DynamicOps<T> ops, T input) {
			return ops.getMapValues(input).flatMap(map -> {
				class_2561[] lines = new class_8242().messages;
				T list = map.get(ops.createString("messages"));
				if (list != null) {
					// Fewer or more than four lines, or no messages field at all, still parse
					// here, where the game's codec rejects them.
					List<T> items = ops.getStream(list).result().map(s -> s.toList()).orElse(List.of());
					for (int i = 0; i < Math.min(4, items.size()); i++) lines[i] = readText(ops, items.get(i));
				}
				T glow = map.get(ops.createString("has_glowing_text"));
				return DataResult.success(new class_8242(lines, glow != null && ops.getBooleanValue(glow).result().orElse(false)));
			});
		}

		private static <T> class_2561 readText(DynamicOps<T> ops, T t) {
			var s = ops.getStringValue(t).result();
			if (s.isPresent()) return class_2561.method_43470(s.get());
			Map<T, T> map = ops.getMapValues(t).result().orElse(Map.of());
			String key = ops.getStringValue(map.getOrDefault(ops.createString("translate"), ops.createString(""))).result().orElse("");
			T fb = map.get(ops.createString("fallback"));
			return class_2561.method_48321(key, fb == null ? null : ops.getStringValue(fb).result().orElse(null));
		}
	};
}
