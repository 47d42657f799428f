/*
 * Fills an arena ranking list from packet 4104, which has two layouts chosen by a type byte. Type
 * 1 lists ranked entries with scores and puts a weekly-reset note in the static. Any other type
 * puts the player's own rank row in that static and lists entries without scores.
 * cteateAdvancedString builds every row as the same set of fixed-position columns. Key 19 or
 * control 10377 leaves through openFile(-1).
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public class ArenaRankList extends ScreenBase
{
	private Static myRank;
	private StringList myRankList;
	//UI id list
	public final int UID_CUSTOMSCREEN1 = 3500;
	public final int UID_IMAGEBOX2 = 3501;
	public final int UID_IMAGEBOX4 = 3502;
	public final int UID_STATIC5 = 3503;
	public final int UID_STRINGLIST6 = 3504;
	public final int UID_IMAGEBOX7 = 3505;
	public final int UID_IMAGEBOX8 = 3506;
	public final int UID_IMAGEBOX9 = 3507;
	public final int UID_STATIC10 = 3508;
	private StringList rankList;
	public ArenaRankList()
	{
		super();
	}
	
	public boolean onInit()
	{
		// Both lists are emptied and the main list takes focus, so each visit starts from a blank
		// ranking.
		useDirtyRect = true;
		myRank = (Static)this.getCtrl(UID_STATIC10);
		rankList = (StringList)getCtrl(UID_STRINGLIST6);
		rankList.clean();
		myRankList = (StringList)getCtrl(10101);
		myRankList.clean();
		this.setFocusedId(UID_STRINGLIST6);
		rankList.setMode(65536, true);
		rankList.init();
		return super.onInit();
	}
	
	public void setTitleName( String str )
	{
		this.title = str;
	}
	
	public void keyPressed(int clickKey) 
	{
		switch (clickKey) 
		{
			case 19: 
			{
				CtrlManager.getInstance().openFile(-1);
			} 
			break;
		}
	}
	
	public void notifyEvent(byte uiEvent, ItemBase item)
	{
		switch (item.getID()) 
		{
			case 10377: 
			{
				keyPressed(19);
			}
			break;
		}
	}
	
	public boolean handle(Packet p)
	{
		boolean b = true;
		switch (p.getHeader()) 
		{
			case 4104:
			{
				byte type = p.readByte();
				if(type == 1)
				{
					// The total, the short after it and each entry's third byte must be read to
					// keep the packet position aligned, though only the other fields reach the
					// list.
					int total = p.readInt();
					
					int nickid = p.readShort() & 0xffff;
					// The static is moved to the secondary list's x position before it shows the
					// reset note.
					myRank.px = myRankList.px;
					myRank.setVisible(true);
					myRank.setText("竞技积分每周一重置计算排行");
					byte num = p.readByte();
					byte pro;
					byte l;
					byte k;
					int jifen;
					String name;
					for(int i=0;i<num;i++)
					{
						pro = p.readByte();
						l = p.readByte();
						k = p.readByte();
						// The score is read as an unsigned 16-bit value, from 0 to 65535.
						jifen = p.readShort() & 0xffff;
						name = p.readString();
						// The rank is the entry's position plus one, so the packet's order is the
						// ranking order.
						loadAllRankList(i+1, pro, name, l, jifen);
					}
				}
				else
				{
					int myRankLv = p.readInt();
					// The player's own row uses local profession, name and level. Its score of -1
					// leaves out the score column.
					this.loadMyRankList(myRankLv, MyCanvas.player.profession, MyCanvas.player.name, MyCanvas.player.level, -1);
					byte num = p.readByte();
					byte pro;
					byte l;
					int k;
					String name;
					for(int i=0;i<num;i++)
					{
						pro = p.readByte();
						l = p.readByte();
						k = p.readByte();
						name = p.readString();
						loadAllRankList(i+1, pro, name, l, -1);
					}
				}
			}
			break;
			default:
			{
				b = false;
			}
		}
		return b;
	}
	
	private void loadAllRankList( int rank, int profession, String name, int level, int score )
	{
		AdvancedString ad = cteateAdvancedString(rank, profession, name, level, score);
		rankList.addAdvancedString(ad);
	}
	
	private void loadMyRankList( int rank, int profession, String name, int level, int score )
	{
		AdvancedString ad = cteateAdvancedString(rank, profession, name, level, score);
		myRank.setAdvancedString(ad);
	}
	
	public AdvancedString cteateAdvancedString( int rank, int profession, String name, int level, int score )
	{
		// A rank of 0 is shown as " 无". Any other rank is shown as a space followed by its number.
		String strRank = " 无";
		if( rank != 0 )
		{
			strRank = " " + rank;
		}
		String str = AdvancedString.color(0x534235) + strRank;
		// Columns start at offsets 33, 78, 180 and 232, and the profession icon uses frame
		// profession-1. For rank 3, level 20 and score 150, the row reads " 3", icon, name, "20级
		// ", "积分150".
		str += AdvancedString.locate(33) + AdvancedString.setClipImage("uires/_zhiye20", profession-1) + " ";
		str += AdvancedString.locate(78) + AdvancedString.color(0x534235) + name + " ";
		str += AdvancedString.locate(180) + AdvancedString.color(0x44A404) + level + "级 ";
		// A score of -1 or less leaves out the score column. The loop without scores relies on
		// this.
		if( score > -1 )
		{
			str += AdvancedString.locate(232) + "积分" + score;
		}
		// The finished string is wrapped to the main list's width, including the own-rank row.
		return AdvancedString.createAdvancedString(str, rankList.width);
	}
}
