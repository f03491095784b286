// Stand-in for Minecraft's Entity (intermediary class_1297), written from the mod's callers.
package net.minecraft;

import java.util.UUID;

/** A thing in a world: where it is, which way it faces, how long it has lived, what it rides. */
public class class_1297 {
	private final class_1299<?> type;
	protected class_1937 world;
	private double x, y, z;
	private float yaw, pitch;
	public int field_6012;
	private UUID uuid = UUID.randomUUID();
	protected boolean onGround;
	private class_1297 vehicle;
	private boolean removed;

	public class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
	}

	public double method_23317() { return x; }

	public double method_23318() { return y; }

	public double method_23321() { return z; }

	/** setPosition */
	public void method_5814(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** refreshPositionAndAngles */
	public void method_5808(double x, double y, double z, float yaw, float pitch) {
		method_5814(x, y, z);
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public class_1923 method_31476() {
		return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
	}

	public boolean method_24828() { return onGround; }

	public class_1297 method_5854() { return vehicle; }

	public boolean method_31481() { return removed; }

	public boolean method_7325() { return false; }

	public UUID method_5667() { return uuid; }

	/** setUuid */
	public void method_5826(UUID uuid) { this.uuid = uuid; }

	/** One game tick: the entity grows a tick older. */
	public void tick() { field_6012++; }

	/** writeData: position, rotation, UUID and the subclass's fields. */
	public void method_5647(class_11362 view) {
		if (type != null) view.putString("id", type.id().toString());
		class_2499 pos = new class_2499();
		for (double d : new double[] { x, y, z }) pos.add(new class_2489(d));
		view.put("Pos", pos);
		class_2499 rot = new class_2499();
		rot.add(new class_2494(yaw));
		rot.add(new class_2494(pitch));
		view.put("Rotation", rot);
		long hi = uuid.getMostSignificantBits(), lo = uuid.getLeastSignificantBits();
		view.put("UUID", new class_2495(new int[] { (int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo }));
		view.putBoolean("OnGround", onGround);
		writeCustom(view);
	}

	/** readData: what method_5647 wrote; absent entries keep their current values. */
	public void method_5651(class_11352 view) {
		if (view.get("Pos") instanceof class_2499 pos && pos.size() == 3) {
			double[] p = new double[3];
			for (int i = 0; i < 3; i++) p[i] = number(pos.get(i), i == 0 ? x : i == 1 ? y : z);
			method_5814(p[0], p[1], p[2]);
		}
		if (view.get("Rotation") instanceof class_2499 rot && rot.size() == 2) {
			yaw = (float) number(rot.get(0), yaw);
			pitch = (float) number(rot.get(1), pitch);
		}
		view.getIntArray("UUID").filter(a -> a.length == 4).ifPresent(a -> uuid = new UUID(
			(long) a[0] << 32 | a[1] & 0xffffffffL, (long) a[2] << 32 | a[3] & 0xffffffffL));
		onGround = view.getBoolean("OnGround", onGround);
		readCustom(view);
	}

	protected void writeCustom(class_11362 view) {}

	protected void readCustom(class_11352 view) {}

	private static double number(class_2520 tag, double fallback) {
		return tag instanceof class_2489 d ? d.value() : tag instanceof class_2494 f ? f.value() : fallback;
	}
}
