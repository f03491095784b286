// Stand-in for Minecraft's MutableText (intermediary class_5250), written from the mod's callers: a
// literal or a translatable key (with arguments and a fallback), followed by appended texts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
	final String literal, key, fallback;
	final Object[] args;
	final List<class_2561> siblings = new ArrayList<>();

	class_5250(String literal, String key, String fallback, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	public class_5250 method_10852(class_2561 t) {
		siblings.add(t);
		return this;
	}

	public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }

	public String literal() { return literal; }

	public String key() { return key; }

	public String fallback() { return fallback; }

	public Object[] args() { return args; }

	public List<class_2561> siblings() { return siblings; }

	@Override public String getString() {
		StringBuilder sb = new StringBuilder();
		if (literal != null) sb.append(literal);
		else {
			String f = class_2477.get(key, fallback != null ? fallback : key);
			Object[] shown = new Object[args.length];
			for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
			try {
				// With no arguments the text is shown raw, so "%%" stays doubled; otherwise
				// String.format takes specifiers beyond Minecraft's %s, %n$s and %%.
				sb.append(args.length == 0 ? f : String.format(f, shown));
			} catch (java.util.IllegalFormatException e) {
				sb.append(f);
			}
		}
		for (class_2561 s : siblings) sb.append(s.getString());
		return sb.toString();
	}

	@Override public String toString() { return getString(); }
}
