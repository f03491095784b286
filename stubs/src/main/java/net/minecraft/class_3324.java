// Stand-in for Minecraft's PlayerManager (intermediary class_3324), written from the mod's callers: who is online.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_3324 {
	private final List<class_3222> players = new CopyOnWriteArrayList<>();

	/** getPlayerList: the players online now. */
	public List<class_3222> method_14571() { return players; }

	public void add(class_3222 player) { players.add(player); }

	public void remove(class_3222 player) { players.remove(player); }

}
