package ixvobex;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.SinglePacket;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.util.ArenaAnimationUtil;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MulRandomArenaData;
import ixvobex.game.MyRole;
import ixvobex.game.ObjectManager;
import ixvobex.game.Role;
import ixvobex.game.TeamPlayer;
import ixvobex.hud.HudMonsterHp;
import ixvobex.model.ArenaModel;
import ixvobex.model.ChatModel;
import ixvobex.model.FindPathModel;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.ActorSelScreen;
import ixvobex.windows.ChangePasswordScreen;
import ixvobex.windows.CreateActorScreen;
import ixvobex.windows.SystemNoticeScreen;

public class MyCanvas implements Runnable, EventListener, Observer, ButtonListener
{
	public String loadingProgressString = "";
	public static EffectsManager effectsManager = new EffectsManager(0, 0);
	public static DigitFont panelFont = null;
	public static DigitFont digitFontSmall = null;
	public static DigitFont digitFontSmallEnemy = null;
	public static MyRole player = null;
	public static ThreadSocket socket = null;
	public static int accountId = -1;
	public static ChatModel chatModel = new ChatModel();
	public static boolean LOG_IN_GAME_SERVER_SUCCESS = false;
	private static boolean PLAYER_READY_TO_PLAY = false;
	public static VitualKeyboard keyboard = new VitualKeyboard();
	public static int sFxDeltaTime = 0;
	public MulRandomArenaData mulRandomArenaData;
	static int FX_SCREEN_EFFECT_TIME = 75;
	private static final String[] attackModeImage ={"zdhp","zddw","zdgh"};
	private int fxLoadingProgressTarget;
	public SystemNoticeScreen sns;
	
	public HudMonsterHp hudMonsterHp = new HudMonsterHp();
	public int state = 0;

	public ObjectManager objectManager = null;

	public ASprite hudSprite = null;
   //  队伍
	
	public Vector teamPlayers;
	public TeamPlayer teamLeader;
	private Vector taskHitVector;
	private StopWatch aStopWatch;
	public int pkMode;

	private int gonggaoTimer;
	private boolean hasJiaoxuePop;

	GameMap map;
	StopWatch gainItemTimer;
	private int fxPkModeTimer;
	int fxScreenEffectTimer;
	StopWatch pingDelayTimer;
	public int netDelayLevel;
	public int netDelay;

	public boolean isTeamPlayer(int id)
	{ 
		// A player's own id counts as a team member only while the team list is non-empty. Other
		// ids must appear in teamPlayers.
		if (id != player.id) {
			for (int i = 0; i < teamPlayers.size(); ++i) {
				if (((TeamPlayer) (teamPlayers.elementAt(i))).id == id) {
					return true;
				}
			}

			return false;
		}

		return !teamPlayers.isEmpty();
	}

	public boolean isTeamLeader()
	{
		return player.id == teamLeader.id;
	}

	private void drawTaskHit(Graphics g)
	{ // 任务提示
		int size = taskHitVector.size();
		if (size <= 0) {
			return;
		}
		// Only the oldest hint is shown. It stays up for 2500 ms from the first frame that draws
		// it.
		String str = (String) taskHitVector.firstElement();
		if (!aStopWatch.isStarted()) {
			aStopWatch.startTime();
		}
		else if (aStopWatch.getTime() >= 2500) {
			aStopWatch.resetTime();
			// str was read before this removal, so the expiring hint still draws this frame. The
			// next one starts its timer on the following call.
			taskHitVector.removeElementAt(0);
		}

		Utils.drawStringWithBorder(g, str,
				(Const.SCREEN_WIDTH - Const.fontSmallForMapName.stringWidth(str)) / 2,
				60, Const.fontSmallForMapName, 0, 0xFFFFFF, 0);
	}

	public void setLoadingInfo(int loadingTarget, String info)
	{
		// The target is stored shifted left by 8, for example 15 becomes 3840.
		fxLoadingProgressTarget = ((loadingTarget << 8));
		loadingProgressString = info;
		// Blocks the calling thread for about one second, repainting and yielding, so each loading
		// step stays on screen.
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 1000) {
			Global.gGame.lockAndPaint();
			Thread.yield();
		}
	}

	private void loadingProcessMsg(Packet packet)
	{ // 登陆阶段
		// Only state 3 handles these headers here. In every other state the packet goes to
		// CtrlManager.
		if (state != 3) {
			CtrlManager.getInstance ().handle (packet);
		}
		else {
			switch (packet.getHeader()) {
			case 7:
				// All five fields are read in wire order even when unused, so later reads stay
				// aligned with the packet.
				int accountId = packet.readInt();
				int verifyCode = packet.readInt();
				int result = packet.readShort();
				packet.readString();
				packet.readShort();
				switch (result) {
				case 8:
					setLoadingInfo(15, "连接游戏服务器");
					LOG_IN_GAME_SERVER_SUCCESS = true;
					setLoadingInfo(20, "下载角色");
					// The local accountId shadows the static field, so the field is set
					// explicitly.
					MyCanvas.accountId = accountId;
					RecordManager.getInstance("SK2010JKL").getRecord();
					ActorSelScreen.requestActor(accountId, verifyCode);
					break;
				case 9:
					CtrlManager.openWaittingPopUpBox("服务器满员人数达到上限!");
					loadState(1);

					break;
				default:
					break;
				}

				break;
			case 2010: // 角色列表

				byte numRole = packet.readByte();

				if (numRole > 0) {

					int lastRoleId = RecordManager.getInstance("SK2010JKL").getRecord().lastRoleId;

					for (int i = 0; i < numRole; i++) {
						// Every field of a role record is read before the id check, so skipped
						// records don't shift the next one. The loop stops at the matching role
						// and leaves later records unread.
						int roleId = packet.readInt();
						String roleName = packet.readString();
						int level = packet.readByte();
						int profession = packet.readByte();
						int color = packet.readByte();
						// Masked to an unsigned range of 0 to 255.
						int suiteId = packet.readByte() & 0xFF;
						packet.readString();

						if (roleId != lastRoleId) {

							continue;
						}
						player = new MyRole(0, roleId, MyCanvas.accountId, roleName);

						player.level = level;
						player.suiteId = suiteId;
						// A non-positive level from the server is raised to 1.
						if (player.level <= 0) {
							player.level = 1;
						}

						player.setDirection(1);
						player.setState(1);
						player.setRoleAnimation(profession, color, suiteId);
						player.isDrawName = false;
						break;
					}

					// With no remembered role (-1), the selection screen opens. Otherwise the
					// remembered role is selected without user input.
					if (lastRoleId == -1) {
						state = 1;
						ActorSelScreen screen = (ActorSelScreen) CtrlManager.getInstance().openFile(3);
					}
					else {
						RequestMaker.sendSelectActor(player.id, player.roleId); // 登录
					}
				}
				else {
					// 创建角色
					CreateActorScreen cas = new CreateActorScreen();
					CtrlManager.getInstance().setCurrentScreen(cas, "04");
					state = 1;
				}
				break;
			default:
				break;
			}
		}
	}

	private void onVisitorRegMsg(Packet packet)
	{
		byte result = packet.readByte();
		if (result == 1) {
			int server = packet.readInt();
			String account = packet.readString();
			String password = packet.readString();
			RecordData r = RecordManager.getInstance("SK2010JKL").getRecord();
			r.accountName = account;
			r.accountPassWord = password;
			r.lastServerId = server;
			RecordManager.getInstance("SK2010JKL").save();

			setLoadingInfo(10, "登录服务器");
		}
		else {
			CtrlManager.getInstance();
			CtrlManager.openWaittingPopUpBox("注册失败，请稍候重试！");
			loadState(1);
		}
	}

	SinglePacket singlePacket;

	private Packet createPacket()
	{
		// A single packet object is reused. Each call reloads it from the receive queue, so a
		// packet must be fully read before the next call.
		if (singlePacket == null) {
			singlePacket = new SinglePacket();
		}
		singlePacket.initialize(socket.receiveQueue);
		return singlePacket;
	}

	public boolean checkPk(int id)
	{
		boolean z;
		// In arena state 3, any role outside the arena team can be attacked and pkMode is ignored.
		// Otherwise mode 1 excludes team members, mode 2 also excludes guild members, and other
		// modes allow nothing.
		if (GameObject.getObjectType(id) == 5) {
			z = false;
			if (player.getArenaState()!= 3)
				switch (pkMode) {
				case 1:
					z = !isTeamPlayer(id);
					break;
				case 2:

					Role role = (Role) objectManager.findObjectById(id);
					z = !isGuildMember(role) && !isTeamPlayer(id);
					break;
				default:
					break;
				}
			else{
				z = !ArenaModel.getInstance().isArenaTeamPlayer(id);
			}
		}
		else {
			GameObject obj = objectManager.findObjectById(id);
			// An id with no object is treated as not attackable.
			z = obj!=null ? obj.isAttackable() : false;
		}
		return z;
	}

	
	private void clearGame()
	{
		chatModel.rmvAllMsg();
		PLAYER_READY_TO_PLAY = false;
		
	    MessageCenterModel.destroy();  //  清楚消息中心的数据
		
		GameMap.getInstance().camX = 0;
		GameMap.getInstance().camY = 0;
		showNoticeOnce = true;
		gonggaoTimer = 0;

		freeGameObjects();
		getInstance().teamPlayers.removeAllElements();//  每次要清楚玩家队伍
		mulRandomArenaData=null;
		FindPathModel.getInstance().targetTaskID = 0;
		FindPathModel.getInstance().removeAll();

		// A placeholder role replaces the real one, so code that runs after clearGame never sees a
		// null player.
		player = new MyRole(0,1,1,"");
		player.initialize("",1,1,1,1,1,1,1,1);

		player.maxExperience = 100;
		player.setState(1);

		keyboard = new VitualKeyboard();
		keyboard.initialize();

		Global.gGame.clearFrameBuffer();
		CtrlManager.getInstance().clearPopup();
		destroy();
	}

	public void changeCharactor()
	{
		CtrlManager.getInstance ().openFile(3);
		// send message
		RequestMaker.sendRequestChangeCharactor(player.id);
		// The change request must go out before clearGame, because clearGame replaces player and
		// its id.
		clearGame();
		state = 1;
		CtrlManager.startLoading(null, (short) 2010);
	}
	
	private void setPkMode(int pm)
	{
		if (!isValidPkMode(pm))
		{
			System.out.println("Warrning:invalid pk mode:" + pm);
		}else{
			pkMode = pm;
			fxPkModeTimer = 5120;
			// pm indexes attackModeImage directly.
			keyboard.attackModeButton.setImage(0, GameImage.createOverAllGameImageTrue(Const.HUD+attackModeImage[pm]));
		}
	}

	private void onPlayerGuildBroadcast(Packet packet)
	{
		int id = packet.readInt();
		Role role = (Role) objectManager.findObjectById(id);
		// When the role is unknown, the rest of the packet is left unread.
		if (role != null) {
			boolean hasGuild = (packet.readByte() != 0);
			if (hasGuild) {
				role.guildName = packet.readString();
			}
			else {
				role.guildName = null;
				role.guildId = 0;
			}
		}
	}

	public void togglePkMode()
	{
		int pm = pkMode + 1;
		pm = Utils.sClampIntLoop(0, pm, 2);
		// This only sends a request. pkMode is not changed here.
		RequestMaker.sendChangeAttackMode(player.id, pm);
	}

	private void onDisplayHpEp(Packet packet)
	{
		
		int i=0;
		int id = packet.readInt();
		byte type = packet.readByte();
		int hpep = packet.readInt();
		if (id != player.id) {
			GameObject obj = objectManager.findObjectById(id);
			if (obj != null) {
				if (type == 1) {
					// A non-positive type-1 value on another object is shown as its absolute value
					// in the enemy font, under the object. A positive value is shown in the player
					// style.
					if (hpep <= 0) {
						displayMonsterHeadUpInfo(String.valueOf(Math.abs(hpep)),
								digitFontSmallEnemy, 0,
								obj.worldPosition, obj.getBottomY());
					}
					else {
						displayPlayerHeadUpInfo(String.valueOf(Math.abs(hpep)),
								digitFontSmall, 1,
								obj.worldPosition);
					}
				}
				else if (type == 2) {
					if (hpep <= 0) {
						displayMonsterHeadUpInfo(String.valueOf(hpep), digitFontSmall,
								2,
								obj.worldPosition, obj.getBottomY());
					}
					else {
						displayPlayerHeadUpInfo(String.valueOf(hpep), digitFontSmall,
								2,
								obj.worldPosition);
					}
				}
			}

		}
		else {
			if (type == 1) {
				displayPlayerHeadUpInfo(String.valueOf(Math.abs(hpep)),
						digitFontSmall, hpep > 0 ? 1 : i,
						player.worldPosition);
			}
			else if (type == 2) {
				displayPlayerHeadUpInfo(String.valueOf(hpep), digitFontSmall, 2,
						player.worldPosition);
			}
		}
	}

	private void onAccountChangeResult(Packet packet)
	{
		byte result = packet.readByte();
		if (result == 1 || result == 2)
		// 1 password 2 account
		{
			ChangePasswordScreen.save();
		}
	}

	ASpriteInstance gainItemAnimation;
	public void renewItem(Packet packet)
	{
		int lowId = packet.readInt();
		int highId = packet.readInt();
		int timeExtended = packet.readInt();
		int coinNeeded = packet.readInt();
		GameItem tempItem = Bag.getInstance().findGameItemById64(lowId, highId);
		if (tempItem != null) {
			Bag.getInstance().setRenewItemIndex(tempItem.itemPlace);
		}
		// The coin amount is stored before the check below, so it stays set even when the popup is
		// refused.
		Bag.getInstance().setRenewItemCoin(coinNeeded);
		if(coinNeeded<=0 || timeExtended<=0)
		{
			CtrlManager.openWaittingPopUpBox("RENEW_COIN_NEGETIVE_EXCEPTION");
			return ;
		}

		if (tempItem != null) {
			// timeExtended is in seconds, and leftover seconds are dropped. Example: 90061 s gives
			// 1501 min, which is 1 minute, 25 h, 1 hour and 1 day.
			int tempInt = timeExtended / 60;
			int minite = tempInt % 60;
			tempInt = tempInt / 60;
			int hour = tempInt % 24;
			tempInt = tempInt / 24;
			
			CtrlManager.getInstance().openConfirmPopUpBox(this, "是否需要续费",
					tempItem.itemName + "续费需要消耗" + coinNeeded
							+ "金币，续费后可增加" + tempInt + "天" + hour + "时" + minite
							+ "分的使用时间", CtrlManager.makeMyConfirmEvent((byte) 102),
					"确定", "取消", 1, 2);
		}
	}

	private void onGcTranspotInfo(Packet packet)
	{
		byte opMode = packet.readByte();
		// A signed byte. A negative count skips the loop.
		byte numPortals = packet.readByte();
		for (int i = 0; i < numPortals; i += 1) {
			int id = packet.readShort();
			int targetMap = packet.readShort();
			short x = packet.readShort();
			short y = packet.readShort();
			String info = packet.readString();

			objectManager.changePortal(opMode, id, targetMap, x, y,
					info);
		}

	}

	/**
	 *刷新ping并显示
	 */
	private void updatePingDisplay()
	{
		netDelay = (pingDelayTimer.getTimeElaps());
		pingDelayTimer.resetTime();
		int delay = Utils.sClampInt(0, netDelay, 4000);

		// The delay is clamped to 0 to 4000 ms and mapped to a level from 0 to 4. For example,
		// 2500 ms gives level 2, and level 4 is reached only at 4000 ms or more.
		netDelayLevel = (delay*4)/4000;
	}
	/** 场景绘制*/
	public void paintScene(Graphics g)
	{
		if (state == 2) {
			// The shake runs only while the timer is between 0 and FX_SCREEN_EFFECT_TIME. A timer
			// of exactly 0 paints without an offset.
			if (fxScreenEffectTimer < FX_SCREEN_EFFECT_TIME) {
				if (fxScreenEffectTimer > 0) {
					int r = Utils.randNextIntEx(4);
					// Bit 0 of r moves the camera 0 or 2 pixels on x, and bit 1 does the same on
					// y.
					int x = (r & 1) << 1;
					int y = (r >> 1) << 1;
					GameMap map = GameMap.getInstance();
					int cx = map.camX;
					int cy = map.camY;
					map.camX += x;
					map.camY += y;
					GameMap.getInstance().paint(g);
					// The camera is restored after painting so shake offsets never accumulate.
					map.camX = cx;
					map.camY = cy;
				}
				else {
					GameMap.getInstance().paint(g);
				}
				fxScreenEffectTimer += sFxDeltaTime;
				fxScreenEffectTimer   = Utils.sClampInt(fxScreenEffectTimer,
						fxScreenEffectTimer,
						FX_SCREEN_EFFECT_TIME);
			}
			else {
				GameMap.getInstance().paint(g);
			}
			if (effectsManager != null) {
				effectsManager.paint(g);
			}
			paintHudInGameLayer(g);
			drawTaskHit(g);
		} // end if is ingame

	}

	private void paintHudInGameLayer(Graphics g)
	{
		gainItemTimer.endTime();
		// The gain-item animation plays for 3000 ms after the timer's start.
		if (gainItemTimer.getTime() < 3000) {
			int xxx = Const.SCREEN_WIDTH - 60;
			int yyy = Const.SCREEN_HEIGHT - 35;
			gainItemAnimation.setPosition(xxx, yyy);
			gainItemAnimation.update(sFxDeltaTime);
			gainItemAnimation.paint(g);
		}
		
		// The three counters sit at 1, 4 and 7 times the half icon height.
		if(mulRandomArenaData != null && mulRandomArenaData.ifShow == 0){
			panelFont.drawString(g, mulRandomArenaData.killCount, mulRandomArenaData.drawNumPx, mulRandomArenaData.drawNumPy + mulRandomArenaData.iconHalfModuleHeight, 0);
			hudSprite.PaintModule(g, 16, mulRandomArenaData.drawPx, mulRandomArenaData.iconHalfModuleHeight, 0);
			 
			panelFont.drawString(g, mulRandomArenaData.chainKillCount, mulRandomArenaData.drawNumPx, mulRandomArenaData.drawNumPy + 4*mulRandomArenaData.iconHalfModuleHeight, 0);
			hudSprite.PaintModule(g, 17, mulRandomArenaData.drawPx, 4*mulRandomArenaData.iconHalfModuleHeight, 0); 			
		
			panelFont.drawString(g, mulRandomArenaData.killedCount, mulRandomArenaData.drawNumPx, mulRandomArenaData.drawNumPy + 7*mulRandomArenaData.iconHalfModuleHeight, 0);
			hudSprite.PaintModule(g, 18, mulRandomArenaData.drawPx, 7*mulRandomArenaData.iconHalfModuleHeight, 0); 
		}
		player.paintPicking(g);
		
		player.paintChanting(g);
		
		player.paintRising(g);
		//绘制倒计时
		if(ArenaModel.getInstance().myWatch.watchStart())
		{
			ArenaModel.getInstance().myWatch.updateWatch();
			if(!ArenaModel.getInstance().myWatch.isDrawMid())
			{
				ArenaModel.getInstance().myWatch.drawWatch(g, Const.SCREEN_WIDTH-ArenaModel.getInstance().myWatch.getWidth(), 1);
			}
			else
			{
				ArenaModel.getInstance().myWatch.drawWatch(g, (Const.SCREEN_WIDTH-ArenaModel.getInstance().myWatch.getWidth())/2, (Const.SCREEN_HEIGHT-ArenaModel.getInstance().myWatch.getHeight())/2);
			}
			
		}
		//竞技场动画
		ArenaAnimationUtil.getInstance().update();
		ArenaAnimationUtil.getInstance().drawArenaAnimation(g);
	}

	public void onFatalError(String info)
	{
		System.out.println("FATAL ERROR:::::::::::::::::::::::::::" + info);
		// The popup is shown again at the end because clearGame clears all popups.
		CtrlManager.openWaittingPopUpBox(info);
		CtrlManager.endLoading();
		forceEndLoading();
		Thread.yield();
		clearGame();

		if (socket != null) {
			socket.stop();
			socket = null;
		}
		LOG_IN_GAME_SERVER_SUCCESS = false;
		PLAYER_READY_TO_PLAY = false;
		loadState(1);
		CtrlManager.openWaittingPopUpBox(info);
	}
	
	private boolean showNoticeOnce;
	public void showNotice()
	{
		if(sns!=null&&showNoticeOnce)
			CtrlManager.getInstance ().setCurScreen(sns, false);
		// The flag is cleared even when sns is null. Only clearGame sets it back to true.
		showNoticeOnce = false;

			CtrlManager.showAlphaOnScene =true;
			hasJiaoxuePop =false;
		hudMonsterHp.show = false;
	}


}
