/*
 * Shows a role's social stats (title, guild, guild position, prestige and evil value) as the
 * middle page of a three-tab property viewer. The constructor requests the role's social data and
 * opens a loading box. The reply packet comes in through handle and is parsed into the Role and
 * RolePropertiesModel. updateUi then copies those fields into the controls bound in onInit.
 * Switching tabs moves to the fight or arena screen, which is built once and then reused through
 * the prevTabScreen and nextTabScreen links.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.TabList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Role;
import ixvobex.model.GuildMemberModel;
import ixvobex.model.RolePropertiesModel;

/**
 * 角色社交属性界面，属性浏览，主要是一些可视化的数值
 */
public class RoleSocialProperties extends ScreenBase {
	//"角色属性"对象，通过网络获取对方信息
	private RolePropertiesModel property = null;
	private Role role = null;
	private boolean requestOnce = false;

	/**
	 * Cached neighbour tabs, null until the user first switches to that tab; after that moveTab
	 * reuses the stored instance instead of building a new one.
	 */
	public ScreenBase prevTabScreen = null;
	public ScreenBase nextTabScreen = null;
	// 分页控件
	private TabList tabList;
	// 称号
	private Static titleName;
	// 帮会
	private Static guildName;
	// 职位
	private Static guildPositionName;
	// 爱侣
	private Static coupleName;
	// 师傅
	private Static masterName;
	// 声望
	private Digit shengwang;
	// 罪恶值
	private Digit evil;


	public final int UID_CUSTOMSCREEN101 = 600;
	public final int UID_IMAGEBOX58 = 600;
	public final int UID_IMAGEBOX57 = 601;
	public final int UID_IMAGEBOX212 = 602;
	public final int UID_TABLIST103 = 603;
	public final int UID_STRINGLIST209 = 608;
	public final int UID_STATIC179 = 609;
	public final int UID_STATIC180 = 610;
	public final int UID_STATIC195 = 611;
	public final int UID_STATIC196 = 612;
	public final int UID_STATIC197 = 613;
	public final int UID_STATIC198 = 614;
	public final int UID_STATIC199 = 615;
	public final int UID_STATIC206 = 616;
	public final int UID_STATIC205 = 617;
	public final int UID_STATIC207 = 618;
	public final int UID_STATIC204 = 619;
	public final int UID_STATIC200 = 620;
	public final int UID_STATIC208 = 621;
	public final int UID_STATIC209 = 622;
	public final int UID_STATIC201 = 623;
	public final int UID_STATIC210 = 624;
	public final int UID_STATIC211 = 625;
	public final int UID_STATIC203 = 626;
	public final int UID_IMAGEBOX59 = 627;
	public final int UID_DIGIT60 = 628;

	/**
	 * @param player 要浏览的角色
	 */
	RoleSocialProperties(Role player) {
		role = player;
		property = player.getProperty();
		if (property == null) {
			property = new RolePropertiesModel();
		}
		// Setting the id lets addMyRoleProperties match the reply to this role, even when a fresh
		// model was just created above.
		property.id = player.id;
		if (!requestOnce) {
			// 属性浏览
			RequestMaker.sendRolePropertiesSocial(player.id);
			// 等待框
			CtrlManager.startLoading(null, (short) 2109);
			requestOnce = true;
		}
		titleVisible = true;
		softkeyVisible = true;
	}


	/**
	 * 处理网络包
	 */
	@Override
	public boolean handle(Packet packet) {
		// false不处理
		boolean isHandle = false;
		// Only header 2109, the same code the loading box waits on, is consumed here; any other
		// packet makes this return false, meaning not handled.
		switch (packet.getHeader()) {

			// 属性浏览
			case 2109:
				addMyRoleProperties(packet);
				isHandle = true;
				break;

			default:
				break;
		}
		return isHandle;
	}

	@Override
	public boolean onInit() {
		((Static) getCtrl(UID_STATIC205)).setText("");
		((Static) getCtrl(UID_STATIC206)).setText("");
		((Static) getCtrl(UID_STATIC207)).setText("");
		((Static) getCtrl(UID_STATIC208)).setText("");
		((Static) getCtrl(UID_STATIC209)).setText("");
		// 声望值：
		((Digit) getCtrl(UID_DIGIT60)).setText("");
		// 分页控件，默认选中社交
		tabList = (TabList) getCtrl(UID_TABLIST103);
		// Three tab labels with matching image indices; index 1 is selected because this screen is
		// the social page.
		tabList.setImage(tabList.width, 3, new String[]{"战斗", "社交", "竞技"}, new byte[]{8, 7, 9});
		tabList.setCurIndex(1);
		// 称号
		titleName = (Static) getCtrl(UID_STATIC205);
		// 结识帮会
		guildName = (Static) getCtrl(UID_STATIC206);

		// 职位
		guildPositionName = (Static) getCtrl(UID_STATIC207);
		// 爱侣
		coupleName = (Static) getCtrl(UID_STATIC208);

		//师傅
		masterName = (Static) getCtrl(UID_STATIC209);
		// 声望值：
		shengwang = (Digit) getCtrl(UID_DIGIT60);
		// 修罗值
		evil = (Digit) getCtrl(10106);

		// Fills the controls from what the role already holds, so cached values show before the
		// reply arrives; this needs the fields bound above.
		updateUi();
		useDirtyRect = true;
		setCtrlFocus(tabList);
		return super.onInit();

	}

	@Override
	public void keyPressed(int clickKey) {
		switch (clickKey) {
			case 19: {
				// 返回
				CtrlManager.getInstance().showScreenBack();
			}
			break;
			default:
				break;
		}
	}


	/**
	 * 事件处理
	 */
	@Override
	public void notifyEvent(byte eventType, ItemBase obj) {
		// 获取丝带索引
		if (eventType == 23) {
			moveTab(tabList.getCurIndex());
		}
		if (eventType == 7) {
			// The title button opens the title editor only when the viewed role is the local
			// player; for anyone else a popup refuses.
			if (obj.getID() == 10143) {
				// 如果不是主角
				if (property.id != MyCanvas.player.id) {
					CtrlManager.openWaittingPopUpBox("不能操作他人称号！");
				} else {
					CtrlManager.getInstance().setCurrentScreen(new TitleScreen(), "26");
				}
			}
			if (obj.getID() == 10140) {
				CtrlManager.getInstance().openFile(-1);
			}
		}
	}

	/**
	 * 切换分页
	 */
	public void moveTab(int index) {
		RoleFightProperties rjp = null;
		RoleJinjiProperties rsp = null;
		// Index 0 (fight) and 2 (arena) build a new screen on first use and link it into a ring.
		// Fight's next is this screen and arena's prev is this screen. Each new screen takes as
		// its other neighbour the one this screen already knows, which may still be null. The new
		// screen inherits this screen's previous screen, so going back leaves the whole tab group.
		switch (index) {
			case 0:
				if (prevTabScreen != null) {
					CtrlManager.getInstance().setCurScreen(prevTabScreen, true);
					return;
				}
				rjp = new RoleFightProperties(role);
				rjp.prevTabScreen = nextTabScreen;
				rjp.nextTabScreen = this;
				rjp.setPreviousScreen(this.getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(rjp, "06_1");
				this.prevTabScreen = rjp;
				break;
			case 2:
				if (nextTabScreen != null) {
					CtrlManager.getInstance().setCurScreen(nextTabScreen, true);
					return;
				}
				rsp = new RoleJinjiProperties(role.id, role.profession, role.name);
				rsp.prevTabScreen = this;
				rsp.nextTabScreen = prevTabScreen;
				rsp.setPreviousScreen(this.getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(rsp, "06_3");
				this.nextTabScreen = rsp;
				break;
		}
	}

	/**
	 * 界面更新
	 */
	private void updateUi() {
		titleName.setText(role.titleName);
		guildName.setText(role.guildName);
		guildPositionName.setText(GuildMemberModel.getPositionName(role.guildPosition));
		shengwang.setText(String.valueOf(property.socialityPrestige));
		evil.setText(String.valueOf(role.evilValue));

	}

	//玩家进行属性浏览
	public void addMyRoleProperties(Packet packet) {
		switch (packet.getHeader()) {

			//玩家进行属性浏览
			case 2109: {
				// Fields must be read in exactly this order: id, title, guild name, position byte,
				// prestige int, evil int. A reply for another id stops after its id and leaves the
				// screen unchanged.
				int id = packet.readInt();
				// 如果是当前角色的数据
				if (property.id == id) {
					//角色称号
					role.titleName = packet.readString();
					// A value of "0" is treated as no title and shown empty; the guild name below
					// follows the same rule.
					if (role.titleName.equals("0")) {
						role.titleName = "";
					}
					//结识帮会
					role.guildName = packet.readString();
					if (role.guildName.equals("0")) {
						role.guildName = "";
					}
					//帮会中的帮会职位子id
					role.guildPosition = packet.readByte();
					// 声望值
					property.socialityPrestige = packet.readInt();
					// 修罗值
					role.evilValue = packet.readInt();
					updateUi();
				}
			}
			break;

			default:
				break;
		}
	}


}
