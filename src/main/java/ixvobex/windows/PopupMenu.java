/*
 * Shows a small centred pop-up list and acts on the chosen entry. setList fills one shared
 * StringList from a state code: a fixed list of actions on another player, the system menu, a
 * system submenu picked by the low four bits of the state, or a list built from a server packet.
 * handle parses transport-point and VIP menu packets into label-to-id maps (transports and data)
 * and then calls setList. notifyEvent reads the selected text, so the labels written by setList
 * and handle are the keys it matches. A selection opens another screen, sends a request, or calls
 * setList again to show a submenu in the same pop-up. onInit must run before any setList call
 * because it fetches the list control.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;
import ixvobex.game.ObjectManager;
import ixvobex.game.Role;

/**
 * The framework calls the onInit, update, handle and notifyEvent overrides below, and they all
 * work on the same list and state fields.
 */
public class PopupMenu extends ScreenBase {
	
	public final static int STATE_EMPTY = -1;
	public final static int STATE_NORMAL = 1;
	public final static int STATE_TEAM_MEMBER = 3;
	public final static int STATE_SYSTEM = 4;
	public final static int STATE_TRANSPORT_LIST = 5;
	/**
	 * A state from 64 to 79 selects a system submenu. Shifting it right by 4 gives STATE_SYSTEM,
	 * and its low four bits index systemMenuSubItems. For example, 67 gives sub-index 3, the
	 * settings submenu.
	 */
	public static final int STATE_SYSTEM_VIP = 64;
	public static final int STATE_SYSTEM_BAOKU = 65;
	public static final int STATE_SYSTEM_RECHARGE = 66;
	public static final int STATE_SYSTEM_SETTING = 67;
	public static final int STATE_SYSTEM_CHAR = 68;
	public static final int STATE_SYSTEM_TASK = 68;
	public static final int STATE_SYSTEM_NAVIGATION = 69;
	public static final int STATE_SYSTEM_SOCIAL = 70;
	public static final int STATE_SYSTEM_TEAM = 71;
	public static final int STATE_SYSTEM_CHAT = 72;
	/**
	 * These values shift right by 4 to 0x510, 0x520 or 0x620, not 4, so setList shows the
	 * customList passed in for them.
	 */
	public static final int STATE_SYSTEM_VIP_2 = 0x5100;
	public static final int STATE_SYSTEM_VIP_3 = 0x5200;
	public static final int STATE_SYSTEM_BAOKU_2 = 0x6200;
	
	public final int UID_CUSTOMSCREEN1 = 1700;
	/**
	 * This id (1701) is the control that onInit fetches as the list.
	 */
	public final int UID_STRINGLIST2 = (UID_CUSTOMSCREEN1+1);
	
	private StringList list;

	/**
	 * Holds the state code from the last setList call. notifyEvent compares it to decide whether
	 * to keep the pop-up open and how to read the VIP, repair and transport selections.
	 */
	private int state;
	/**
	 * Holds the id of the object the menu was opened for. The player actions use it as the target,
	 * and the transport list uses it as the NPC id.
	 */
	private int selectID = 0;
	/**
	 * Holds the target player's name, used for friend requests, mail and private chat.
	 */
	private String name = "";
	
	/**
	 * Holds the VIP menu id that, when selected, opens vipDesc instead of a screen. Packet 4456
	 * sets both fields.
	 */
	int vipDescMenuId = -1;
	String vipDesc = "";
	
	
	/**系统菜单项*/
	private static final String[] systemMenuItems = new String[]{	
									"-1-VIP菜单",
									"-2-道具商城",
									"-3-游戏充值",
									"-4-奖品兑换",
									"-5-玩法查询",
									"-6-夺宝乱斗",									
									"-7-系统设置",									
									"-0-角色菜单",									
								};
	/**系统菜单的子菜单项，按 selectState & 0x0F 索引*/
	private static final String[][] systemMenuSubItems = new String[][]{
//				VIP
									new String[]{},
// 			道具商城									
									new String[]{},
// 			充值										
									new String[]{	
											"移动充值",
											"联通充值",
											"电信充值",
											"骏网一卡通充值",
											"盛大卡充值",
											"征途卡充值",
											"Q币卡充值",
									},
//				系统设置											
									new String[]{	
											"-1-玩家屏蔽",
											"-2-游戏设置",
											"-3-脱离卡死",
											"-4-修改密码",
											"-5-更换角色",
											"-6-退出游戏",
									},
//				角色菜单
									new String[]{
											"-1-人物属性",
											"-2-称号",
									},
//				信息导航
									new String[]{
											"-1-NPC列表",
											"-2-周围玩家",
											"-4-世界地图",
									},
//				系统社交									
									new String[]{	
											"-1-关系列表",
											"-2-公会面板",
									},
//				队伍管理									
									new String[]{			
											"-2-查看队伍",
											"-3-离开队伍",
									},
//				聊天								
									new String[]{},
//				任务管理								
									new String[]{},	
	};
	
	/**当前充值渠道及金额*/
	public static String contextChargeChannel = null;
	/**
	 * Hold the recharge channel and amount chosen last. setChargeSubMenu and processChargeMenu set
	 * them before the charge input pop-up opens.
	 */
	public static short contextChargeMoney = 0;
	
	/**
	 * handle fills these two maps and notifyEvent reads them. They are never cleared, so a later
	 * packet overwrites labels with the same text and leaves the other entries in place.
	 */
	public PopupMenu(){
		super(0,0,0,-1);
		data = new Hashtable();
		transports = new Hashtable();
	}
	
	@Override
	public boolean onInit(){
		fullScreen = false;
		useDirtyRect = true;
		super.onInit();
		
		// The list has to be fetched before setList, which dereferences it. State 4 is
		// STATE_SYSTEM, so the pop-up first holds the system menu.
		list = (StringList) getCtrl(UID_STRINGLIST2);
		setList(4, -1, "", null);
		
		return true;
	}
	
	
	/**添加菜单项
	 * @param selectState	选项菜单二级类型
	 * @param id	点击对象id
	 * @param customList 显示项，没有数据则为null
	 */
	public void setList(int selectState, int id, String name, String[] customList) {
		// 标记界面区域需要重绘
		touchDirty();
		// The list is cleared first, so each call replaces the entries instead of adding to them.
		list.clean();

		this.state = selectState;
		this.selectID = id;
		this.name = name;
		String[] listName = null;
		if (selectState == STATE_NORMAL) {
			listName = new String[] { "-1-查看", "-2-交易", 
					"-3-伙伴",	 "-5-组队", "-6-好友", "-7-邮件", "-8-入会", "-9-任务",	
					"-0-私聊", };
		} else if (selectState == STATE_TEAM_MEMBER) {
			listName = new String[] { "-1-查看", "-2-交易",
					"-3-伙伴", "-6-好友",
					"-7-邮件", "-8-入会", "-9-任务",
					 "-0-私聊", };
		} else if (selectState == STATE_SYSTEM) {
			listName = systemMenuItems;
		} else if (selectState >> 4 == STATE_SYSTEM) {
			// This array is the shared static row itself, not a copy. A label changed below stays
			// changed for every later pop-up.
			listName = (String[]) systemMenuSubItems[selectState & 0x0F];
			// The first label follows the current setting. When no players are shown it becomes
			// the entry that restores them, and otherwise it becomes the entry that hides them.
			// Only the settings row has first labels ending in these characters.
			if(MyCanvas.sGameSetting.numMaxPlayersOnScreen == 0) {
				if(listName[0].endsWith("蔽"))
					listName[0] = "-1-玩家显示";
			} else {
				if(listName[0].endsWith("示"))
					listName[0] = "-1-玩家屏蔽";
			}
		} else if(customList != null) {
			listName = customList;
		}

		// With no list chosen (for example an unknown state and a null customList), the pop-up is
		// marked not ready to paint and keeps its old control layout.
		if (listName == null) {
			readyToPaint = false;
		} else {
			readyToPaint = true;
			
			// The width depends only on the first label's text after its last '-'. "-1-查看" leaves
			// 2 characters and gives width 200, while "-1-NPC列表" leaves 5 and gives 228.
			int charIndex = listName[0].lastIndexOf('-');
			int charLen;
			if(charIndex != -1)
				charLen = listName[0].substring(charIndex+1).length(); 
			else 
				charLen = listName[0].length();
			
			if(selectState == STATE_TRANSPORT_LIST) { // 传送点对话框文字长一些
				list.width = 338;
			} else {
				list.width = charLen >= 4 ? 228 : 200;
			}
			// The height adds 20 pixels of padding to one line per entry. Eight entries give 8 ×
			// LINEHEIGHT + 20.
			list.height = listName.length * list.LINEHEIGHT + 16 + 4;
			list.setBorder(2);
			list.init();
				
			list.setShortcut(true);
			
			list.addStringArray(listName);

			list.iconOffsetX = 6;
			list.iconOffsetY = 1;
			list.setmodify(-3, 3, 0, 0);
			list.setMode(1 << 27, true);
			list.setMode(4, true);
			list.setMode(16, false);

			// The list is centred in the UI resolution using the width and height set above. init
			// runs again afterwards so the list is set up with its final size and position.
			list.px = (Const.UI_RES_SCREEN_WIDTH - list.width) / 2;
			list.py = (Const.UI_RES_SCREEN_HEIGHT - list.height) / 2;

			list.init();
			CtrlManager.getInstance().prepareSceneBuffer();
		}
	}
	
	
	// 点击菜单区域之外时返回取消键
	private int processTouch(int nKeyx, int nKeyy) {
		// The menu treats a tap outside its rectangle as a cancel, and edge points count as
		// inside. A y of -1 never counts as outside.
		if(nKeyy != -1 && (nKeyy > list.py+list.height
				|| nKeyy < list.py 
				|| nKeyx >list.px+list.width
				|| nKeyx < list.px)){
			return 19;
		}
		return 0;
	}
	
	@Override
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) 
	{
		// Only a fresh pointer press with no click key is tested. On an outside tap, the
		// coordinates are set to -1 before super.update receives them, and code 19 then closes the
		// screen below.
		if(clickKey == 0 && Utils.isPointerPressed(nKeyx, nKeyy)){
			clickKey = processTouch(Utils.getPointerX(nKeyx), Utils.getPointerY(nKeyy));
			if(clickKey == 19)
				nKeyx = nKeyy = -1;
		}
		
		super.update(key, clickKey, nKeyx, nKeyy, fxTime);
		switch (clickKey) {
		case 19:
		{
			CtrlManager.getInstance().openFile(-1);
			break;
		}
		default:
			break;
		}

	}
	Hashtable data;
	Hashtable transports;
	@Override
	public boolean handle(Packet packet) {
		// The method returns true only for the three packet headers it parses. Any other header is
		// left unhandled and returns false.
		boolean handled = false;

		int header = packet.getHeader();
		switch (header) {
		// The packet holds a transport list: the NPC id, a byte count, then an int id and a name
		// for each point.
		case 2101:{
			int npcId = packet.readInt();
			byte numTransports = packet.readByte();
			String[] transportNames = new String[numTransports];
			for(int i=0; i<numTransports; i++) {
				int id = packet.readInt();
				transportNames[i] = packet.readString();
				// The id is stored under the bare name, before the shortcut prefix is added, and
				// notifyEvent looks it up with the selected text.
				transports.put(transportNames[i], new Integer(id));
				int shortcut = i+1;
				// Shortcuts run 1 to 9 and the tenth point gets 0. The third point becomes "-3-"
				// plus its name.
				if(shortcut == 10)
					shortcut = 0;
				transportNames[i] = "-"+shortcut + "-"+transportNames[i];
			}
			// The NPC id goes into selectID so the transport request can send it with the chosen
			// point.
			setList(STATE_TRANSPORT_LIST, npcId, "", transportNames);
			
			break;
		}
		// The packet holds the first VIP menu: a byte count, id and name pairs, then the
		// description entry's id and text.
		case 4456: {
			
			byte numMenuItems = packet.readByte();
			String[] listNames = new String[numMenuItems];
			int menuNum = 0;
			
			for(int i=0; i<numMenuItems; i++){
				
				int menuId = packet.readInt();
				String menuName = packet.readString();
				// The data map ties each label to its menu id for the state 0x5100 branch in
				// notifyEvent. Two items with the same name keep only the last id.
				data.put(menuName, new Integer(menuId));
				menuNum = i + 1;
				listNames[i] = "-" + menuNum + "-" + menuName;
				
			}
			vipDescMenuId = packet.readInt();
			vipDesc = packet.readString();
			setList(STATE_SYSTEM_VIP_2, 0, "vip", listNames);
			break;
		}
		// This second VIP menu has the same layout without the trailing description entry. It is
		// shown in state 0x5200, where notifyEvent reads ids 93 and 94.
		case 4458: {
			
			byte numMenuItems = packet.readByte();
			String[] listNames = new String[numMenuItems];
			int menuNum = 0;
			
			for(int i=0; i<numMenuItems; i++){
				
				int menuId = packet.readInt();
				String menuName = packet.readString();
				data.put(menuName, new Integer(menuId));
				menuNum = i + 1;
				listNames[i] = "-" + menuNum + "-" + menuName;
				
			}
			setList(STATE_SYSTEM_VIP_3, 0, "vip", listNames);
			break;
		}
		default:
			return handled;
		}

		return true;
	}

	@Override
	public void notifyEvent(byte eventType, ItemBase item) {
		// Only event type 1 is handled, and it is treated as a selection.
		if (eventType == 1) {
			String selected = list.getSelString();
			// The pop-up closes unless the choice opens a submenu in place or the current list is
			// the first VIP menu, the recharge channels or the recharge amounts. In those cases
			// setList or a later step reuses it.
			if(!selected.equals("VIP菜单") && !selected.equals("个人相关") 
					&& !selected.equals("社交互动") && !selected.equals("游戏充值")
					&& !selected.equals("信息导航") && !selected.equals("队伍管理")
					&& !selected.equals("系统设置") && !selected.equals("任务列表") 
					&& state != 0x5100 && state != STATE_SYSTEM_RECHARGE && state != STATE_SYSTEM_BAOKU_2){
				CtrlManager.getInstance().openFile(-1);
			}
			// Most system entries only act when isArenaStateBattle() is true. The VIP request
			// shows a loading screen that waits for header 4456, and handle then fills the VIP
			// list.
			if(selected.equals("VIP菜单") && MyCanvas.player.isArenaStateBattle()){
				RequestMaker.sendRequestVipMenu(MyCanvas.player.id);
				CtrlManager.startLoading("1", (short) 4456);
			} else if(selected.equals("商城菜单") && MyCanvas.player.isArenaStateBattle()){
				setList(STATE_SYSTEM_BAOKU, -1, "", null);
				
			} else if(selected.equals("个人相关") ){
				setList(STATE_SYSTEM_TASK, -1, "", null);				
			} else if(selected.equals("任务列表") ){
				setList(STATE_SYSTEM_TASK, -1, "", null);				
			} else if(selected.equals("信息导航") ){
				setList(STATE_SYSTEM_NAVIGATION, -1, "", null);			
			} else if(selected.equals("社交互动") && MyCanvas.player.isArenaStateBattle()){
				setList(STATE_SYSTEM_SOCIAL, -1, "", null);				
			} else if(selected.equals("队伍管理") && MyCanvas.player.isArenaStateBattle()){
				setList(STATE_SYSTEM_TEAM, -1, "", null);	
			} else if(selected.equals("系统设置") && MyCanvas.player.isArenaStateBattle()){
				setList(STATE_SYSTEM_SETTING, -1, "", null);	
			} else if(selected.equals("奖品兑换") && MyCanvas.player.isArenaStateBattle()){
				// 奖品兑换暂无操作
			} else if(selected.equals("角色菜单") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.SHORTCUT_SCREEN);
			} else if(selected.equals("玩法查询") && MyCanvas.player.isArenaStateBattle()){
				if(CtrlManager.getInstance().hasUiDisplaying()){
					CtrlManager.getInstance().openFile(-1);		
				}
				ThingsToDoScreen ttds = (ThingsToDoScreen) CtrlManager.getInstance().openFile(CtrlManager.TASK_ACTIVITY_SCREEN);
				ttds.setCurTabIndex(2);
			}else if (selected.equals("组队")) {
				RequestMaker.sendTeamRequestJoin(MyCanvas.player.id, selectID);
			} else if(selected.equals("交易")) {
				RequestMaker.sendTradeRequest(selectID);
			} else if(selected.equals("伙伴")) {
				// The player entry needs the target to be found among the loaded objects. The
				// request is sent only then, and the loading screen waits for the three listed
				// headers.
				Role player = (Role) ObjectManager.getInstance().findObjectById(selectID);
				if(player != null) {
					RequestMaker.sendLookUpChatPlayer(player.id, player.name, (byte) 4, 0, 0);
					CompanionGerneralProperties.writeable = false;
					CtrlManager.startLoading("正在查看物品...", new short[] {
							2050,
							2047,
							4611});
				}
			} else if(selected.equals("好友")) {
				RequestMaker.sendAddFriend(name, (byte)0);
			} else if(selected.equals("查看")) {
				Role player = (Role) ObjectManager.getInstance().findObjectById(selectID);
				if(player != null) {
					CtrlManager.getInstance().setCurrentScreen(
							new RoleFightProperties(player), "06_1");
				}
			} else if(selected.equals("入会")) {
				// A guild invite is sent only when the player's guild position is 2 or lower.
				// Otherwise a message is shown.
				if(MyCanvas.player.guildPosition <= 2) {
					RequestMaker.sendGuildRequestJoin(MyCanvas.player.id, selectID);
				} else {
					CtrlManager.openWaittingPopUpBox("你没有权限");
				}
			} else if (selected.equals("邮件")) {
				SendEMailScreen ses = (SendEMailScreen)CtrlManager.getInstance().openFile(CtrlManager.SEND_EMAIL_SCREEN);
				ses.setReceiveName(name);
			} else if (selected.equals("任务")) {
				TaskListScreen tls = (TaskListScreen) CtrlManager.getInstance().openFile(
						CtrlManager.TASK_LIST_SCREEN);
				tls.setState(2, selectID);
			} else if (selected.equals("伙伴")) {
				CtrlManager.startLoading("伙伴", new short[] { 4604 });
				PartnerList dld = (PartnerList)CtrlManager.getInstance().openFile(CtrlManager.COMPANION_JIEMIAN);
				RequestMaker.sendRequestPetMGR(); 
				dld.setTitleName(selected);
			} else if (selected.equals("私聊")) {
				ChatInputScreen cis = (ChatInputScreen)CtrlManager.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);
				cis.initialize("发送聊天", "(内容少于30个字)", 30, 1, MyCanvas.getInstance(), null, 1, 0, name, true);
			} else if (selected.equals("玩家屏蔽")) { 
				// Hiding players keeps the current limit in temp_numMaxPlayersOnScreen and sets
				// the limit to 0. The next setList then relabels the entry as the show option.
				MyCanvas.sGameSetting.temp_numMaxPlayersOnScreen = MyCanvas.sGameSetting.numMaxPlayersOnScreen;
				MyCanvas.sGameSetting.numMaxPlayersOnScreen = 0;
			} else if(selected.equals("玩家显示")) {
				// Showing players restores the saved limit and resets the saved copy to 0.
				MyCanvas.sGameSetting.numMaxPlayersOnScreen = MyCanvas.sGameSetting.temp_numMaxPlayersOnScreen;
				MyCanvas.sGameSetting.temp_numMaxPlayersOnScreen = 0;
			} else if (selected.equals("聊天信息") && MyCanvas.player.isArenaStateBattle()) {
				CtrlManager.getInstance().openFile(CtrlManager.CHAT_ROOM);
			}  else if (selected.equals("人物技能")) {
				CtrlManager.getInstance().openFile(CtrlManager.SKILL_SCREEN); 

			} else if (selected.equals("背包装备")) {
				CtrlManager.getInstance().openFile(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE);

			} else if (selected.equals("人物属性") && MyCanvas.player.isArenaStateBattle()) {
				CtrlManager.getInstance().setCurrentScreen(
						new RoleFightProperties(MyCanvas.player), "06_1");

			} else if(selected.equals("称号") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.TITLE_SCREEN);	
			} else if(selected.equals("关系列表") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.SOCIALITY_SCREEN);	
			} else if(selected.equals("公会面板") && MyCanvas.player.isArenaStateBattle()){
				if(MyCanvas.player.guildId != 0 ){
					GuildSummaryScreen gss = (GuildSummaryScreen) CtrlManager.getInstance().openFile(CtrlManager.GUILD_SUMMARY_SCREEN);
					gss.initialize(MyCanvas.player.guildId, false);
				}else {
					CtrlManager.openWaittingPopUpBox("你没有加入公会");
				}
			} else if(selected.equals("当前任务")) {
				ThingsToDoScreen ttds = (ThingsToDoScreen) CtrlManager.getInstance().openFile(CtrlManager.TASK_ACTIVITY_SCREEN);
				ttds.setCurTabIndex(0);
			} else if(selected.equals("可接任务")) {
				ThingsToDoScreen ttds = (ThingsToDoScreen) CtrlManager.getInstance().openFile(CtrlManager.TASK_ACTIVITY_SCREEN);
				ttds.setCurTabIndex(1);			
			} else if(selected.equals("夺宝乱斗")){
				// Entering the arena fails with a message if the player is dead, or if arena data
				// exists with ifShow equal to 0. Otherwise the enter request is sent.
				String tempStr = "，传送失败";
				if(!MyCanvas.player.isDead()){
					if(MyCanvas.getInstance().mulRandomArenaData!=null && MyCanvas.getInstance().mulRandomArenaData.ifShow == 0){
						CtrlManager.openWaittingPopUpBox("已在活动地图中"+tempStr);
					}else{
						RequestMaker.sendEnterBattleField(MyCanvas.player.id, Const.ID_MulRandomArena);
					}
				}else{
					CtrlManager.openWaittingPopUpBox("人物处于死亡状态"+tempStr);
				}					
			} else if(selected.equals("邮箱") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.EMAIL_SCREEN);			
			} else if(selected.equals("游戏设置") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.SETTING_SCREEN);			
			} else if(selected.equals("邀请加入") && MyCanvas.player.isArenaStateBattle()){
				if(MyCanvas.player.aimObject != null
						&& MyCanvas.player.aimObject.type == 5) {
					RequestMaker.sendTeamRequestJoin(MyCanvas.player.id, MyCanvas.player.aimObject.id);
				}
			} else if(selected.equals("查看队伍") && MyCanvas.player.isArenaStateBattle()){
				if(MyCanvas.getInstance().isTeamPlayer(MyCanvas.player.id)){
					CtrlManager.getInstance().openFile(CtrlManager.VIEW_TEAM_SCREEN);
				}else{
					CtrlManager.openWaittingPopUpBox("你没有加入队伍！");
				}
			} else if(selected.equals("离开队伍")){
				if(MyCanvas.getInstance().isTeamPlayer(MyCanvas.player.id)){					
					int id = MyCanvas.player.id;
					RequestMaker.sendTeamDissmiss(id, id);
				}else{
					CtrlManager.openWaittingPopUpBox("你没有加入队伍！");
				}	
			} else if(selected.equals("更换角色") && MyCanvas.player.isArenaStateBattle()){
				MyCanvas.getInstance().changeCharactor();
			} else if(selected.equals("退出游戏") && MyCanvas.player.isArenaStateBattle()){
				Global.gGame.exit();
			} else if(selected.equals("道具商城") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.VIP_SHOP_SCREEN);
			} else if(selected.equals("脱离卡死") && MyCanvas.player.isArenaStateBattle()){
				// To get unstuck, the player jumps 16 pixels toward the map centre on each axis,
				// with map size taken as tiles × 16. With 40 columns the centre is 320, so x 400
				// becomes 384 and x 100 becomes 116.
				short x = (short) MyCanvas.player.worldPosition.x.intValue();
				short y = (short) MyCanvas.player.worldPosition.y.intValue();

				GameMap.getInstance();
				if(x > (GameMap.cols * 16) / 2) x -= 16;
				else x += 16;

				if(y > (GameMap.rows * 16) / 2) y -= 16;
				else y += 16;

				RequestMaker.sendPlayerJumpPos(MyCanvas.player.id, x, y);

			}else if(selected.equals("账户更名") && MyCanvas.player.isArenaStateBattle()){
				RecordData aRecordData = RecordManager.getInstance("SK2010JKL").getRecord();
				if(!aRecordData.accountName.startsWith("yk")){
					CtrlManager.openWaittingPopUpBox("仅供游客使用！");	
				}
			} else if(selected.equals("修改密码") && MyCanvas.player.isArenaStateBattle()){				
				CtrlManager.getInstance().openPopFile(90);
			} else if(selected.equals("NPC列表") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.MAP_NPC_LIST_SCREEN);
			} else if(selected.equals("周围玩家") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.MAP_PLAYER_LIST_SCREEN);			
			} else if(selected.equals("当前地图") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.openWaittingPopUpBox("暂不开放");
			} else if(selected.equals("世界地图") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.getInstance().openFile(CtrlManager.WORLD_MAP);
			} else if(selected.equals("游戏充值") && MyCanvas.player.isArenaStateBattle()){
				setList(STATE_SYSTEM_RECHARGE, -1, "", null);
			} else if(selected.endsWith("充值") && MyCanvas.player.isArenaStateBattle()) {
				setChargeSubMenu(selected);
			} else if(selected.startsWith("充值") && MyCanvas.player.isArenaStateBattle()) {
				processChargeMenu(selected);
			} else if(selected.equals("在线客服") && MyCanvas.player.isArenaStateBattle()){
				CtrlManager.openWaittingPopUpBox("暂不开放");
			}
			// In the first VIP menu, the selected label is turned back into its server menu id
			// through the data map.
			if(state == 0x5100){
			int menuId = ((Integer)data.get(selected)).intValue();
			
			// Ids 2 to 5 need a VIP level above 0. For a non-VIP player only a message is shown
			// and no request is sent.
			if(2<= menuId && menuId <= 5 && MyCanvas.player.vipLevel == 0) {
				CtrlManager.openWaittingPopUpBox("非VIP用户请先选择\"VIP充值\"取得VIP权限。");
			} else {
				switch(menuId){
				case 1:{
					VipChargeScreen vcs = new VipChargeScreen();
					CtrlManager.getInstance().setCurrentScreen(vcs, "36");
					break;
					}
				case 3:{
					MakeEquipScreen mes = (MakeEquipScreen) CtrlManager.getInstance().openFile(CtrlManager.MAKEEQUIPSCREEN);
					mes.setNPCID(0);
					break;
				}
				case 5:{
					NpcStoreScreen nss = (NpcStoreScreen) CtrlManager.getInstance().openFile(CtrlManager.NPC_STORE_SCREEN);
					nss.setNPCID(0);
					break;
				}
				case 6:{
					ChatInsertAnyOne cia = (ChatInsertAnyOne)CtrlManager.getInstance().openFile(CtrlManager.CHAT_INSERT_ANYONE);
					cia.setPreviousScreen(this);
					cia.setState((byte) 5, "插入附件");
					cia.load();
					cia.setNPCID(MyCanvas.player.lastAimNpc.id);
					break;
				}
				case 7:{
					ChatInsertAnyOne cia = (ChatInsertAnyOne)CtrlManager.getInstance().openFile(CtrlManager.CHAT_INSERT_ANYONE);
					cia.setPreviousScreen(this);
					cia.setState((byte) 4, "插入附件");
					cia.load();
					cia.setNPCID(MyCanvas.player.lastAimNpc.id);
					break;
				}
				default:
					// Ids not handled above, such as 2 and 4, open the description only when they
					// match vipDescMenuId.
					if(menuId == vipDescMenuId){
						openVipDescription();
					}	
					
				}
				
				// Every selection that passes the VIP check also reports its menu id to the
				// server, even after a screen has been opened locally.
				RequestMaker.sendRequestVipFunctionMenu(MyCanvas.player.id, menuId);
			}
			}else if(state == 0x5200){
				// In the second VIP menu, ids 93 and 94 send repair requests with modes 2 and 3.
				// Other ids do nothing.
				int menuId = ((Integer)data.get(selected)).intValue();
				switch (menuId) {
					case 93:
						RequestMaker.sendRepairEquip((byte)2, (byte)0, (byte)0);
						break;
					case 94:
						RequestMaker.sendRepairEquip((byte)3, (byte)0, (byte)0);
						break;
				}
			} else if(state == STATE_TRANSPORT_LIST) {
				// 请求传送到所选传送点
				Integer id = (Integer) transports.get(selected);
				// The request sends the stored NPC id together with the id saved in the transports
				// map for the chosen label.
				RequestMaker.sendClickTranspot(MyCanvas.player.id, selectID, id);
			}
		}
	}
	
	/**
	 * The description from packet 4456 is wrapped to the screen width minus 40 and shown as a
	 * detail pop-up over this menu.
	 */
	private void openVipDescription(){
		
		AdvancedString ads = AdvancedString.createAdvancedString(vipDesc, Const.UI_RES_SCREEN_WIDTH-40);
		CtrlManager.getInstance().openItemDetailPopUpBox(ads,this);
	}
	
	
	/**
	 * A new array is built on each call, so changes made by setList to the shown list never affect
	 * later menus.
	 */
	private String[] makeChargeMenu() {
		String[] menu = new String[] {
				"-1-充值说明",
				"-2-充值10元",
				"-3-充值20元",
				"-4-充值30元",
				"-5-充值50元",
				"-6-充值100元",
				"-7-充值300元",
				"-8-充值500元",
		};
		return menu;
	}
	
	/**
	 * Each known channel label sets contextChargeChannel and then shows the amount menu in state
	 * 0x6200, which keeps the pop-up open. An unknown label changes nothing.
	 */
	private void setChargeSubMenu(String menu) {
		if(menu.equals("移动充值")) {
			contextChargeChannel = "SZX";
			setList(STATE_SYSTEM_BAOKU_2, 0, "charge", makeChargeMenu());
		} else if(menu.equals("联通充值")) {
			contextChargeChannel = "UNICOM";
			setList(STATE_SYSTEM_BAOKU_2, 0, "charge", makeChargeMenu());
		} else if(menu.equals("电信充值")) {
			contextChargeChannel = "TELECOM";
			setList(STATE_SYSTEM_BAOKU_2, 0, "charge", makeChargeMenu());
		} else if(menu.equals("骏网一卡通充值")) {
			contextChargeChannel = "JUNNET";
			setList(STATE_SYSTEM_BAOKU_2, 0, "charge", makeChargeMenu());
		} else if(menu.equals("盛大卡充值")) {
			contextChargeChannel = "SNDACARD";
			setList(STATE_SYSTEM_BAOKU_2, 0, "charge", makeChargeMenu());
		} else if(menu.equals("征途卡充值")) {
			contextChargeChannel = "ZHENGTU";
			setList(STATE_SYSTEM_BAOKU_2, 0, "charge", makeChargeMenu());
		} else if(menu.equals("Q币卡充值")) {
			contextChargeChannel = "QQCARD";
			setList(STATE_SYSTEM_BAOKU_2, 0, "charge", makeChargeMenu());
		}
	}
	
	/**
	 * The "充值说明" entry shows the recharge notes, and any other selection is read as an amount.
	 */
	private void processChargeMenu(String selected) {
		if(selected.equals("充值说明")) {
			AdvancedString ads = AdvancedString.createAdvancedString("1、卡内余额将一次性全额扣除，请选择与您的充值卡面额相同的消费金额，否则可能导致充值失败或余额丢失。NEWLINE2、充值可能有所延迟，请耐心等待。NEWLINE3.兑换比例：1元=10金币，活动期间以活动比例为准。"
															, Const.UI_RES_SCREEN_WIDTH-40);
			CtrlManager.getInstance().openItemDetailPopUpBox(ads,this);
		} else {
			// 从"充值XX元"中取出金额
			String money = selected.substring(2, selected.length()-1);
			// The amount is the text between the leading "充值" and the trailing "元", so "充值50元"
			// gives "50" and then 50. If the text does not parse, the exception is caught and no
			// input pop-up opens.
			try {
				contextChargeMoney = Short.parseShort(money);
				ChargeInputPopScreen cis = (ChargeInputPopScreen) CtrlManager.getInstance().openPopFile(92);
				cis.initialize(contextChargeChannel, contextChargeMoney);
			} catch(NumberFormatException e) {
				
			}
		}
	}
	
}
