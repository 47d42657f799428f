/*
 * Part of the stand-in for the game's server (GameServer): a role (character) of an account.
 */
package standin;

/** A role, as the role list (2010) shows it. */
public class Role {
	public int id;
	public String name;
	public int level;
	/** 1..3 */
	public int profession;
	public int color;
	public int suiteId;
	public String mapName;
}
