// Stand-in for Brigadier's CommandNode, written from the mod's callers.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private Command<S> command;

	protected CommandNode(Command<S> command, Predicate<S> requirement) { this.command = command; this.requirement = requirement; }

	public abstract String getName();

	public Command<S> getCommand() { return command; }
	public boolean canUse(S source) { return requirement.test(source); }
	public Collection<CommandNode<S>> getChildren() { return Collections.unmodifiableCollection(children.values()); }
	public CommandNode<S> getChild(String name) { return children.get(name); }

	// A child with a name already present is merged into the existing node.
	public void addChild(CommandNode<S> node) {
		// Brigadier throws UnsupportedOperationException when the node added is a root node, but
		// this stub adds it like any other node.
		CommandNode<S> old = children.putIfAbsent(node.getName(), node);
		if (old == null) return;
		if (node.command != null) old.command = node.command;
		for (CommandNode<S> grandchild : node.getChildren()) old.addChild(grandchild);
	}
}
