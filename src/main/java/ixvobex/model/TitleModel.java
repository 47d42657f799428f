/*
 * Tracks the player's titles by type: header 4007 loads the list for one type, 4005 fills the
 * detail text of the selected title, 4001 applies a title change and 4009 removes the current
 * title, the latter two updating the player's title name as well. titleData is the list currently
 * shown and curIndex selects an entry in it; both must be valid before 4001 or 4005 arrives.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.TitleNameData;

public class TitleModel extends AbstractModel 
{
	public TitleNameData[] titleData;
	/**
	 * Indexed by the type byte of a 4007 packet; the public accessors add 1 to their index, so
	 * index 0 reads type 1 and slot 0 is never read through them.
	 */
	public TitleNameData[][] allTitleData = new TitleNameData[5][];
	public int curIndex = 0;
	public int titleState;
	public static final int TITLE_RETURN = 1;
	public static final int TITLE_DETAIL = 2;
	public static final int TITLE_CHANGE = 3;
	
	@Override
	public boolean handle(Packet packet)
	{
		boolean ok = true;
		int header=packet.getHeader();
		switch(header)
		{
		case 4001:
			byte result = packet.readByte();
			if(result == 1){
				packet.readShort();
				// 名称
				String titleName = packet.readString();
				MyCanvas.player.titleName = titleName;
				MyCanvas.player.getProperty().socialityTitle=titleName;
				this.titleData[curIndex].isRead = 0;
				titleState = TITLE_CHANGE;
				notifyObservers();
				CtrlManager.openWaittingPopUpBox("更换称号成功");
			}else
			{
				CtrlManager.openWaittingPopUpBox("更换称号失败");
			}
			break;
		case 4005:
			byte ret = packet.readByte();
			if(ret ==1) {
				String destription = packet.readString();
				titleData[curIndex].detailString = destription;
				titleData[curIndex].isRead = 0;
			}else
			{
				CtrlManager.openWaittingPopUpBox("查询失败!");
			}
			// State is set and observers notified even when the query failed.
			titleState = TITLE_DETAIL;
			notifyObservers();
			break;
		case 4007:
			byte titleType = packet.readByte();
			byte size = packet.readByte();
			// An empty list stores an empty array for the type and stops without notifying;
			// titleData keeps its previous contents.
			if(size>0)
			{
				titleData = new TitleNameData[size];
			}else
			{
				allTitleData[titleType] = new TitleNameData[0];
				break;
			}
			for(int i=0;i<size;i++)
			{
				TitleNameData aTitleNameData = new TitleNameData();
				int titleID = packet.readUnsignedShort();
				String titleName = packet.readString(); 
				byte available = packet.readByte();
				byte isRead = 0 ;
				// The read flag is only sent for available titles; unavailable ones keep 0.
				if(available != 0)
					isRead = packet.readByte();
				aTitleNameData.isRead = isRead;
				aTitleNameData.titleID = titleID;
				aTitleNameData.titleType = titleType;
				aTitleNameData.available = available;
				aTitleNameData.titleName = titleName;
				titleData[i] = aTitleNameData;
			}
			allTitleData[titleType]  = titleData;
			titleState = TITLE_RETURN;
			notifyObservers();
			break;
		case 4009:
			if(packet.readByte() == 1) {
				MyCanvas.player.titleName = null;
				MyCanvas.player.getProperty().socialityTitle=null;
				titleState = TITLE_CHANGE;
				CtrlManager.openWaittingPopUpBox("卸下称号成功");
				notifyObservers();
			}else
			{
				CtrlManager.openWaittingPopUpBox("卸下称号失败");
			}
			break;
		default:
			ok=false;
		}
		return ok;		
		
	}
	
	private String getTitleType(byte type) 
	{
		String str="";
		if(type == 1) 
		{
			str = "(任务称号)";
		}
		else if(type == 2) 
		{
			str = "(区域称号)";
		}
		else if(type == 3) 
		{
			str = "(竞技场称号)";
		}
		else if(type == 4) 
		{
			str = "(系统称号)";
		}
		return str;	
	}
	
	public TitleNameData[] allTitleName(int index)
	{
		return allTitleData[index+1];
	}
	
	public void setCurrentType(int index)
	{
		titleData=allTitleData[index+1];
	}
	
}
