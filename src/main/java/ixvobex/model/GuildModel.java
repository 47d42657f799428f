/*
 * Plain holder for one guild's summary fields, with position constants numbered 1 to 4.
 */
package ixvobex.model;

public class GuildModel {
	public static final int POSITION_CHAIRMAN = 1;
	public static final int POSITION_CO_CHAIRMAN = 2;
	public static final int POSITION_SENOIR = 3;
	public static final int POSITION_JONIOR = 4;
	
	public int id;
	public String name;
	public String chairman;
	public int level;
	public int popularity;
	public int rank;
	public short numMembers;
	public int gold;
}
