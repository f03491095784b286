// Stand-in for Brigadier's StringReader, written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's StringReader also reads quoted strings, booleans, longs and floats and has expect;
 * this stub has none of these, only the int, double and unquoted-word readers, with the same
 * number and word characters and the same cursor reset on a bad number.
 */
public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) { this.string = string; }

	public String getString() { return string; }
	public int getCursor() { return cursor; }
	public void setCursor(int cursor) { this.cursor = cursor; }
	public boolean canRead(int length) { return cursor + length <= string.length(); }
	public boolean canRead() { return canRead(1); }
	public char peek() { return string.charAt(cursor); }
	public char peek(int offset) { return string.charAt(cursor + offset); }
	public char read() { return string.charAt(cursor++); }
	public void skip() { cursor++; }
	public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) cursor++; }
	public String getRemaining() { return string.substring(cursor); }

	public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }

	private static boolean isAllowedInUnquotedString(char c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
	}

	private String readNumber(String kind) throws CommandSyntaxException {
		int start = cursor;
		while (canRead() && isAllowedNumber(peek())) cursor++;
		if (start == cursor) throw new CommandSyntaxException("Expected " + kind, string, cursor);
		return string.substring(start, cursor);
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String n = readNumber("integer");
		try { return Integer.parseInt(n); }
		catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid integer '" + n + "'", string, cursor); }
	}

	public double readDouble() throws CommandSyntaxException {
		int start = cursor;
		String n = readNumber("double");
		try { return Double.parseDouble(n); }
		catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid double '" + n + "'", string, cursor); }
	}

	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
		return string.substring(start, cursor);
	}
}
