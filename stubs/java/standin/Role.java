/*
 * Part of the stand-in for the game's server (GameServer): a role (character) of an account.
 */
package standin;

/** A role, as the role list (2010) shows it, and where it stands. */
public class Role {
	public int id;
	public String name;
	public int level;
	/** 1..3 */
	public int profession;
	public int color;
	public int suiteId;
	public String mapName;
	/** The logical map id and the map file it is drawn from (map/maps/NN/mapNN.bm). */
	public int mapId = 1, mapFileId = 1;
	/** The 16-pixel cell it stands on, as the moves (2020) tell it. */
	public int cellX = 10, cellY = 10;
	/** Its hp and mp (of 100 and 50), experience (of 100 × level) and PK mode (0..2). */
	public int hp = 100, mp = 50, exp, pkMode;
}
