// Stand-in for Brigadier's CommandDispatcher, written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
	private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";
	private final RootCommandNode<S> root = new RootCommandNode<>();

	private record Parsed<S>(Command<S> command, Map<String, Object> args) {}

	public RootCommandNode<S> getRoot() { return root; }

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	/**
	 * Runs only the one command the input reaches and returns its value as is; unlike Brigadier's
	 * dispatcher, which also follows a node's redirect, forks to several sources and reports each
	 * result to a consumer, this stub never looks at redirects.
	 */
	public int execute(String input, S source) throws CommandSyntaxException {
		Parsed<S> p = input.isEmpty() ? reached(root, new StringReader(input), source, Map.of()) : children(root, new StringReader(input), source, Map.of());
		return p.command().run(new CommandContext<>(source, p.args()));
	}

	// The reader stands just after the text of node: the input ends here, or a space follows.
	private Parsed<S> reached(CommandNode<S> node, StringReader r, S source, Map<String, Object> args) throws CommandSyntaxException {
		if (!r.canRead()) {
			if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN, r.getString(), r.getCursor());
			return new Parsed<>(node.getCommand(), args);
		}
		r.skip();
		return children(node, r, source, args);
	}

	// Matches the word at the cursor against the visible children of node: literals first, then arguments.
	private Parsed<S> children(CommandNode<S> node, StringReader r, S source, Map<String, Object> args) throws CommandSyntaxException {
		String in = r.getString();
		int start = r.getCursor(), end = in.indexOf(' ', start);
		String word = in.substring(start, end < 0 ? in.length() : end);
		for (CommandNode<S> child : node.getChildren())
			if (child instanceof LiteralCommandNode<S> l && l.getLiteral().equals(word) && child.canUse(source)) {
				r.setCursor(start + word.length());
				return reached(child, r, source, args);
			}
		CommandSyntaxException err = null;
		for (CommandNode<S> child : node.getChildren()) {
			if (!(child instanceof ArgumentCommandNode<S, ?> a) || !child.canUse(source)) continue;
			r.setCursor(start);
			try {
				Map<String, Object> next = new LinkedHashMap<>(args);
				next.put(a.getName(), a.getType().parse(r));
				if (r.canRead() && r.peek() != ' ') throw new CommandSyntaxException(TRAILING, in, r.getCursor());
				return reached(child, r, source, next);
			} catch (CommandSyntaxException e) {
				if (err == null || e.getCursor() > err.getCursor()) err = e;
			}
		}
		throw err != null ? err : new CommandSyntaxException(UNKNOWN, in, start);
	}
}
