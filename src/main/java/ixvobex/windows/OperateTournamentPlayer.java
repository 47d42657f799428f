/*
 * Lists the other arena players and opens a pop-up command menu for the chosen one. onInit must
 * bind the list control before setTitleName runs, because setTitleName stores the title and the
 * menu's start row and then calls loadPlayer to fill the list from ArenaModel. A menu choice is
 * passed to processMenu, which finds the player's ID through roleID by the list selection and then
 * closes the menu.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.ArenaPlayerData;
import ixvobex.game.Role;
import ixvobex.model.ArenaModel;

public class OperateTournamentPlayer extends ScreenBase
{
	private StringList list;
	/**
	 * Player IDs kept in the same order as the rows of list, so the list's selection index also
	 * indexes this array.
	 */
	private int[] roleID;
	private StringList menu;
	private int curIndex;
	
	public OperateTournamentPlayer() 
	{
	}
	public boolean onInit()
	{
		menu = (StringList) this.getCtrl(UID_STRINGLIST9);
		menu.setPerfectHeight4PopMenu();
		menu.setMode(65536, true);
		this.moveToTop(this.menu);
		list = (StringList) this.getCtrl(UID_STRINGLIST5);
		return super.onInit();
	}
	
	/**
	 * Opens the menu with curIndex preselected; returns false and changes nothing if the menu is
	 * already showing.
	 */
	private boolean activeMenu() 
	{
		boolean activeSucess = true;
		if (!menu.isVisible()) {
			menu.setSelPos(curIndex);
			activeCtrl(UID_STRINGLIST9, true);
		} else {
			activeSucess = false;
		}
		return activeSucess;
	}
	
	private void disactiveMenu() 
	{
		disactiveCtrl(UID_STRINGLIST9);
	}
	
	public void setTitleName(String str, int index) 
	{
		title = str;
		this.curIndex = index;
		loadPlayer();
	}
	
	public final int UID_CUSTOMSCREEN1 = 3400;// 游戏屏幕
	public final int UID_IMAGEBOX2 = 3401;
	public final int UID_IMAGEBOX3 = 3402;
	public final int UID_STATIC4 = 3403;// Title
	public final int UID_STRINGLIST5 = 3404;
	public final int UID_IMAGEBOX6 = 3406;
	public final int UID_IMAGEBOX7 = 3407;
	public final int UID_IMAGEBOX8 = 3408;// 返回
	public final int UID_STRINGLIST9 = 3405;

	public void loadPlayer()
	{
		int arrayLenth = ArenaModel.getInstance().playerData.length;
		list.clean();
		// Sized to the combined length of rows 0 and 1 minus one; rid advances only when a row is
		// added, so each stored ID lines up with its list row.
		this.roleID = new int[ArenaModel.getInstance().playerData[0].length + ArenaModel.getInstance().playerData[1].length- 1];
		int rid = 0;
		for (int i = 0; i < arrayLenth; i++)
		{
			int len = ArenaModel.getInstance().playerData[i].length;
			for (int j = 0; j < len; j++)
			{
				ArenaPlayerData apd = ArenaModel.getInstance().playerData[i][j];
				// the local player is left out of the list
				if ( MyCanvas.player.id != apd.playerID)
				{
					list.addString(apd.playerName);
					this.roleID[rid++] = apd.playerID;
				}
			}
		}
	}
	
	public void keyPressed(int key)
	{
		// Key 19 first closes an open menu and gives focus back to the list; only with no menu
		// showing does it leave the screen.
		if (key == 19)
		{
			if (menu.isVisible()) 
			{
				disactiveMenu();
				this.setFocusedId(UID_STRINGLIST5);
			} 
			else
			{
				CtrlManager.getInstance().showScreenBack2();
			}
		}
	}
	
	public void notifyEvent(byte type, ItemBase t) 
	{
		// Type 7 events from the fixed control IDs run a command or go back directly; type 1
		// events from the menu run its selected text, and from the list they open the menu.
		if (type == 7 && t.getID() == 10419) 
			processMenu("查看");
		else if (type == 7 && t.getID() == 10420) 
			processMenu("添加好友");
		else if (type == 7 && t.getID() == 10376) 
			CtrlManager.getInstance().showScreenBack2();
		else if (type == 1 && t == menu)
			processMenu(menu.getSelString());
		else if (type == 1 && t == list)
			activeMenu();
	}
	
	private void processMenu(String cmd) {
		if (cmd.equals("查看")) {
			Role player = new Role(5, roleID[this.list
					.getSelIndex()], roleID[this.list.getSelIndex()], "");
			player.profession = 1 ;
			if (player != null) {
				RoleFightProperties rfp = new RoleFightProperties(player);
				CtrlManager.getInstance().setCurrentScreen(rfp, "06_1");
			}
		} else if (cmd.equals("添加好友")) {
			RequestMaker.sendAddFriend(list.getSelString(), (byte) 0);
		} else if (cmd.equals("添加仇人")) 
		{
			CtrlManager.openWaittingPopUpBox("暂不开放");
		} else if (cmd.equals("邀请入会")) 
		{
			// A guild invite is sent only when the local player's guildPosition is 2 or lower;
			// otherwise a refusal pop-up is shown.
			if (MyCanvas.player.guildPosition <= 2) 
			{
				RequestMaker.sendGuildRequestJoin(MyCanvas.player.id,
						roleID[this.list.getSelIndex()]);
			} 
			else
			{
				CtrlManager.openWaittingPopUpBox("你没有权限");
			}
		}

		// Every command, matched or not, ends by hiding the menu and focusing the list again.
		disactiveMenu();
		this.setFocusedId(UID_STRINGLIST5);
	}
}
