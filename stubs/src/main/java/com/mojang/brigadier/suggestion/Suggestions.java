// Stand-in for Brigadier's Suggestions, written from the mod's callers.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
	private final List<String> list;

	public Suggestions(List<String> list) { this.list = List.copyOf(list); }

}
