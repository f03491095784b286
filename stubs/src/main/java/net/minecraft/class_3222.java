// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222), written from the mod's callers: the console's player.
package net.minecraft;

/** The console's one player, "Player", an operator unless deopped. */
public class class_3222 extends class_1309 {
	private final String name;
	/** Whether the player is a server operator (may use /roads). */
	public boolean operator = true;
	private boolean spectator;
	private final class_2985 tracker = new class_2985(this);

	public class_3222(class_3218 world, String name) {
		super(class_1299.field_6097, world);
		this.name = name;
		// an offline-mode server's UUID for the name, the same at every start
		method_5826(java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	public class_3222(class_3218 world) { this(world, "Player"); }

	public String name() { return name; }

	@Override public boolean method_7325() { return spectator; }

	/** getServerWorld: the world the player is in now. */
	public class_3218 method_51469() { return (class_3218) world; }

	/** getAdvancementTracker */
	public class_2985 method_14236() { return tracker; }

	/**
	 * Moves the player to the world and spot. They stand on the ground when the block under their
	 * feet blocks movement, or their feet are in a slab, stairs or a path block.
	 */
	public void teleport(class_3218 world, double x, double y, double z) {
		this.world = world;
		method_5814(x, y, z);
		int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
		boolean below = world.method_8320(new class_2338(bx, (int) Math.floor(y - 0.01), bz)).method_51366();
		onGround = below || step(world.method_8320(new class_2338(bx, (int) Math.floor(y), bz)));
	}

	/** One tick: a player in the air, riding nothing, lands on the first block under them that blocks movement, as a fall would within moments. */
	@Override public void tick() {
		super.tick();
		if (onGround || method_5854() != null) return;
		class_3218 w = method_51469();
		int bx = (int) Math.floor(method_23317()), bz = (int) Math.floor(method_23321());
		for (int y = (int) Math.floor(method_23318()); y > w.method_31607(); y--)
			if (w.method_8320(new class_2338(bx, y - 1, bz)).method_51366()) {
				method_5814(method_23317(), y, method_23321());
				onGround = true;
				return;
			}
	}

	private static boolean step(class_2680 state) {
		class_2960 id = state == null ? null : class_7923.field_41175.method_10221(state.method_26204());
		if (id == null) return false;
		String p = id.method_12832();
		return p.endsWith("_slab") || p.endsWith("_stairs") || p.equals("dirt_path");
	}

	@Override public String toString() { return name; }
}
