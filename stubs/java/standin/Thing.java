/*
 * Part of the stand-in for the game's server (GameServer): something placed on a map that is not
 * a player: an NPC, a monster, a resource or a box.
 */
package standin;

/**
 * A placed thing; its id's range tells the client what it is (300 000 000 + monsters, 300 200 000 +
 * NPCs, 300 500 000 + resources, 500 600 000 + boxes). World sends it in view (2024) and its details
 * (2026); the area that placed it acts on it.
 */
public class Thing {
	public final int id, mapId;
	/** World pixels: the middle of its cell. */
	public final int x, y;
	public final String name;
	/** The sprite: npc/npcNN, monster/monNN, or the module of item/sc01 of a resource. */
	public final int model;
	public int level = 1, hp = 100, hpMax = 100;

	public Thing(int id, int mapId, int cellX, int cellY, String name, int model) {
		this.id = id;
		this.mapId = mapId;
		x = cellX * 16 + 8;
		y = cellY * 16 + 8;
		this.name = name;
		this.model = model;
	}

	boolean isMonster() {
		return id >= 300000000 && id < 300200000;
	}

	boolean isNpc() {
		return id >= 300200000 && id < 300500000;
	}

	boolean isBox() {
		return id >= 500600000;
	}
}
