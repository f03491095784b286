// Stand-in for Brigadier's CommandSyntaxException, written from the mod's callers.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	private static final int CONTEXT = 10;
	private final String message, input;
	private final int cursor;

	public CommandSyntaxException(String message) { this(message, null, -1); }

	public CommandSyntaxException(String message, String input, int cursor) {
		super(message);
		this.message = message; this.input = input; this.cursor = cursor;
	}

	@Override
	public String getMessage() {
		if (input == null || cursor < 0) return message;
		int c = Math.min(cursor, input.length());
		// Brigadier puts " at position <cursor>" between the message and the colon, but this stub
		// leaves that part out of the text.
		return message + ": " + (c > CONTEXT ? "..." : "") + input.substring(Math.max(0, c - CONTEXT), c) + "<--[HERE]";
	}

	public String getRawMessage() { return message; }
	public String getInput() { return input; }
	public int getCursor() { return cursor; }
}
