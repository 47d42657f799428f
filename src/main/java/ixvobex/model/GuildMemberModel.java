/*
 * Holds one guild member's fields and maps position codes 1 to 4 to display names.
 */
package ixvobex.model;

public class GuildMemberModel {
	
	public static final byte POSITION_CHAIRMAN = 1;
	public static final byte POSITION_CO_CHAIRMAN = 2;
	public static final byte POSITION_SENIOR = 3;
	public static final byte POSITION_JONOIR = 4;
	public static final String[] positionNames = {
		"", "会长", "副会长", "精英","普通会员"
	};
	
	public int id;
	public byte profession;
	public byte level;
	public byte position;
	public String name;
	public int contribution;
	public boolean isOnline;
	
	
	public static String getPositionName(int position){
		String name;
		// Index 0 yields the empty first entry, and any value outside 0..4 returns the fallback
		// label instead of throwing.
		if(position >= 0 && position < positionNames.length)
			name = positionNames[position];
		else
			name = "暂无";
		return name;
	}
}
