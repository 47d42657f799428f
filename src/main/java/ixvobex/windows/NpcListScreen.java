/*
 * Lists the NPCs on the player's current map and walks the player to the one picked. onInit sends
 * the scene-NPC request and starts a loading wait under header 2114, the same header that handle
 * parses; until that reply is handled, readyToPaint stays false. handle fills the list and a table
 * from row index to position, which processList reads when a row is confirmed by key or button.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Vector2dFx;

import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;

public class NpcListScreen extends ScreenBase {
	
	/**
	 * 向服务器请求用户当前地图里面的所有Npc，并把这些Npc信息显示在列表里面
	 */
	public boolean onInit(){
		useDirtyRect = true;
		readyToPaint = false;
		npcList = (StringList)getCtrl(5809);
		
		RequestMaker.sendRequestSceneNpc(MyCanvas.player.id);
		CtrlManager.startLoading(null, (short) 2114);
		return super.onInit();
	}
	
	public void keyPressed(int i) {
		switch (i) {
		case 17:
		case 18:
			processList();
			break;
		case 19:
			CtrlManager.getInstance().showScreenBack2();
			break;
		}
	}
	
	public void notifyEvent(byte eventID, ItemBase ctrl) {
		if (eventID == 7) {
			if (ctrl.getID() == 10336) {
				CtrlManager.getInstance().showScreenBack2();
			}
			if(ctrl.getID() == 10410) {
				processList();
			}
		}
	}

	public boolean handle(Packet packet) {
		boolean processed = true;
		switch (packet.getHeader()) {  
		case 2114:{
			// Reply layout is a count byte, then for each NPC an int that is skipped, a name, and
			// x and y shorts.
			byte npcNum = packet.readByte();
			// With zero NPCs the screen goes back and a notice opens, leaving readyToPaint false.
			if(npcNum == 0) {
				CtrlManager.getInstance().showScreenBack2();
				CtrlManager.openWaittingPopUpBox("地图内没有NPC！");
				return processed;
			}
			npcList.clean();
			for(int i = 0; i < npcNum; i++) {
				packet.readInt();
				String nr = packet.readString();
				
				// Names longer than 7 characters are cut to 7 plus "...", so a 10-character name
				// shows its first 7 characters and then the ellipsis.
				if(nr.length() > 7) {
					nr = nr.substring(0, 7) + "...";
				}
				
				short x = packet.readShort();
				short y = packet.readShort();
				
				Vector2dFx pos = new Vector2dFx(x, y);
				// Displayed coordinates are divided by 16, while the stored position keeps the raw
				// values; x=320 displays as 20.
				Vector2dFx posShow = new Vector2dFx(x/16, y/16);
				
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(AdvancedString.color(npcList.txtColor));
				stringBuffer.append(nr);
				// Coordinates are placed at half the UI screen width so they form a second column.
				stringBuffer.append(AdvancedString.locate(Const.UI_RES_SCREEN_WIDTH/2));
				stringBuffer.append(posShow.toString());
				
				AdvancedString ad = AdvancedString.createAdvancedString(stringBuffer.toString(), npcList.width);
				
				npcList.addAdvancedString(ad);
				
				// Keyed by loop index, which equals the row of the string just added because the
				// list was cleaned before the loop.
				npcPosition.put(new Integer(i), pos);
				
			}
			readyToPaint = true;
			break;
		}
		default:
			processed = false;
		break;
		}
		return processed;
	}
	
	private void processList() {
		CtrlManager.getInstance().showScreenBack2();
		
		// The selected row index looks up the raw map position stored by handle.
		int index = this.npcList.getSelIndex();
		Integer oI = new Integer(index);
		Vector2dFx objectPos = (Vector2dFx)npcPosition.get(oI);
		// Clean attack target before this!!!
		// Leave the traget before the player moving at first!
		MyCanvas.player.onObjectLostAim();

		// 玩家自动移动到所选NPC的位置
		MyCanvas.player.setMoveTarget(objectPos, 0);
	}
	
	Hashtable npcPosition = new Hashtable();
	
	private StringList npcList;

}
