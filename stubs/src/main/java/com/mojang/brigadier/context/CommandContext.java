// Stand-in for Brigadier's CommandContext, written from the mod's callers.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

public class CommandContext<S> {
	private final S source;
	private final Map<String, Object> arguments;

	/**
	 * Brigadier builds its context in the parser from input, nodes and parsed-argument ranges;
	 * this stub holds only the source and plain values, copied by Map.copyOf, which rejects null
	 * values.
	 */
	public CommandContext(S source, Map<String, Object> arguments) { this.source = source; this.arguments = Map.copyOf(arguments); }

	public S getSource() { return source; }

	@SuppressWarnings("unchecked")
	public <V> V getArgument(String name, Class<V> clazz) {
		Object v = arguments.get(name);
		if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		if (!MethodType.methodType(clazz).wrap().returnType().isInstance(v))
			throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + clazz);
		return (V) v;
	}
}
