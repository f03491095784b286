// Stand-in for Minecraft's BlockPos (intermediary class_2338), written from the mod's callers. Positions
// pack into a long as 26 bits of x, 26 of z and 12 of y, as the game's format does.
package net.minecraft;

public class class_2338 extends class_2382 {
	public class_2338(int x, int y, int z) {
		super(x, y, z);
	}

	public static long method_10064(int x, int y, int z) {
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
	}

	public static int method_10061(long l) { return (int) (l >> 38); }

	public static int method_10071(long l) { return (int) (l << 52 >> 52); }

	public static int method_10083(long l) { return (int) (l << 26 >> 38); }

	public static class_2338 method_10092(long l) { return new class_2338(method_10061(l), method_10071(l), method_10083(l)); }

	public static class_2338 method_49637(double x, double y, double z) {
		return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public static class_2338 method_49638(class_243 v) { return method_49637(v.field_1352, v.field_1351, v.field_1350); }

	public class_2338 method_10093(class_2350 d) {
		return new class_2338(x + d.method_10148(), y + d.method_10164(), z + d.method_10165());
	}

	public class_2338 add(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }

	/** Stand-in for BlockPos.Mutable. */
	public static class class_2339 extends class_2338 {
		public class_2339() {
			super(0, 0, 0);
		}

		public class_2339 method_10103(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public class_2339 method_16363(long l) { return method_10103(method_10061(l), method_10071(l), method_10083(l)); }
	}
}
