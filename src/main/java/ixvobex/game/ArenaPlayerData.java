/*
 * Plain holder pairing an arena player's id with a name.
 */
package ixvobex.game;

public class ArenaPlayerData {
	public int playerID = 0;
	public String playerName = "";
}
