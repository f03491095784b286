// Stand-in for Minecraft's NbtIo (intermediary class_2507), written from the callers of the NBT stand-ins.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The game's binary NBT: a root compound written as its type byte, an empty name and its payload,
 * big-endian, strings in modified UTF-8. Lists whose elements differ in type are written as the game
 * does since 1.21.5: each element not a compound is wrapped in a compound under the key "".
 */
public final class class_2507 {
	private static final int MAX_DEPTH = 512;

	private class_2507() {
	}

	/** Writes {@code tag} gzip-compressed to {@code path}, through a temporary file beside it. */
	public static void writeCompressed(class_2487 tag, Path path) throws IOException {
		Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
			write(tag, out);
		}
		Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Unlike the game's readCompressed, this takes no size tracker. Only the nesting depth is
	 * bounded, not the number of bytes read.
	 */
	public static class_2487 readCompressed(Path path) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
			return read(in);
		}
	}

	/** The root compound, uncompressed. */
	public static void write(class_2487 tag, DataOutput out) throws IOException {
		out.writeByte(class_2520.TYPE_COMPOUND);
		out.writeUTF("");
		writePayload(tag, out);
	}

	/** Reads an uncompressed root compound. */
	public static class_2487 read(DataInput in) throws IOException {
		byte type = in.readByte();
		if (type != class_2520.TYPE_COMPOUND) throw new IOException("Root tag must be a compound, not type " + type);
		in.readUTF();
		return (class_2487) readPayload(type, in, 0);
	}

	private static void writePayload(class_2520 tag, DataOutput out) throws IOException {
		switch (tag) {
			case class_2481 b -> out.writeByte(b.value());
			case class_2497 i -> out.writeInt(i.value());
			case class_2503 l -> out.writeLong(l.value());
			case class_2494 f -> out.writeFloat(f.value());
			case class_2489 d -> out.writeDouble(d.value());
			case class_2519 s -> out.writeUTF(s.value());
			case class_2495 a -> {
				out.writeInt(a.value().length);
				for (int v : a.value()) out.writeInt(v);
			}
			case class_2499 l -> {
				byte type = l.isEmpty() ? 0 : l.get(0).getType();
				boolean mixed = l.stream().anyMatch(e -> e.getType() != type);
				out.writeByte(mixed ? class_2520.TYPE_COMPOUND : type);
				out.writeInt(l.size());
				for (class_2520 e : l) {
					if (mixed && !(e instanceof class_2487)) {
						class_2487 wrap = new class_2487();
						wrap.method_10566("", e);
						e = wrap;
					}
					writePayload(e, out);
				}
			}
			case class_2487 c -> {
				for (String k : c.method_10541()) {
					class_2520 v = c.get(k);
					out.writeByte(v.getType());
					out.writeUTF(k);
					writePayload(v, out);
				}
				out.writeByte(0);
			}
			default -> throw new IOException("Cannot write tag " + tag.getClass().getName());
		}
	}

	private static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
		if (depth > MAX_DEPTH) throw new IOException("Tag nested deeper than " + MAX_DEPTH);
		switch (type) {
			case class_2520.TYPE_BYTE: return new class_2481(in.readByte());
			case class_2520.TYPE_INT: return new class_2497(in.readInt());
			case class_2520.TYPE_LONG: return new class_2503(in.readLong());
			case class_2520.TYPE_FLOAT: return new class_2494(in.readFloat());
			case class_2520.TYPE_DOUBLE: return new class_2489(in.readDouble());
			case class_2520.TYPE_STRING: return new class_2519(in.readUTF());
			case class_2520.TYPE_INT_ARRAY: {
				int[] a = new int[length(in)];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new class_2495(a);
			}
			case class_2520.TYPE_LIST: {
				byte elementType = in.readByte();
				int n = length(in);
				if (elementType == 0 && n > 0) throw new IOException("List of end tags");
				class_2499 list = new class_2499();
				for (int i = 0; i < n; i++) {
					class_2520 e = readPayload(elementType, in, depth + 1);
					// unwrap an element of a mixed list
					if (e instanceof class_2487 c && c.size() == 1 && c.contains("")) e = c.get("");
					list.add(e);
				}
				return list;
			}
			case class_2520.TYPE_COMPOUND: {
				class_2487 c = new class_2487();
				for (byte t; (t = in.readByte()) != 0; ) c.method_10566(in.readUTF(), readPayload(t, in, depth + 1));
				return c;
			}
			default: throw new IOException("Unsupported tag type " + type);
		}
	}

	private static int length(DataInput in) throws IOException {
		int n = in.readInt();
		if (n < 0) throw new IOException("Negative length " + n);
		return n;
	}
}
