/*
 * Plain holder for an activity's level range, map, NPC position, refresh flag and name.
 */
package ixvobex.game;

public class ActivityData {
	public int activityID = 0;
	public byte minLevel = 0;
	public byte maxLevel = 0;
	public int MapId = 0;
	public short npcX = 0;
	public short npcY = 0;
	public byte ifRefresh = 0;
	public String activityName;
}
