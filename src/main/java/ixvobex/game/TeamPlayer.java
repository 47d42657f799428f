/*
 * Holds one team member's name, level text, id, profession, and HP and MP percentages.
 */
package ixvobex.game;

import ixvobex.MyCanvas;

public class TeamPlayer {
	public String name;
	public String level;
	public int id;
	public byte profession;
	public byte hpPercentage;
	public byte mpPercentage;
	/** 最大队伍成员 */
	public static final int MAX_TEAM_PLAYERS = 4;
	
	/**
	 * The leader tag is chosen by identity with MyCanvas's teamLeader, and the level text is
	 * followed by the level suffix.
	 */
	public String toString() {
		return name+(MyCanvas.getInstance().teamLeader==this?"[队长]":"[队员]")+level+"级";
	}
}
