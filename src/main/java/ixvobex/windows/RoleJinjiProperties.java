/*
 * Shows one role's arena record and equipment. The constructor builds a role, copying the local
 * player when the id matches, then requests the arena data and waits for reply 4062. handle()
 * parses that reply into the model and into equipVec, rebuilds the role sprite, and calls
 * updateUi. updateUi places each item into one of ten grids by its itemPlace and writes the six
 * record digits. Grid control ids are 10216 plus the slot index, so findGameItem can map a tapped
 * grid back to its item.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.game.MyRole;
import ixvobex.game.Role;
import ixvobex.model.RolePropertiesModel;

public class RoleJinjiProperties extends ScreenBase {

	private TabList tabList;
	private ImageBox ib;
	private int lastfocusedID;
	private StringList list;
	private int roleID;
	private Static roleName;

	/**
	 * Record digits cached in onInit and written by updateUi.
	 */
	Digit jjLevel, numMatchJoin, numMatchWin, scoreWeekly, rank, bestRank;

	public final int UID_CUSTOMSCREEN101 = 600;// 竞技界面的编号0

	public final int UID_IMAGEBOX135 = 601;// Imagebox
	public final int UID_IMAGEBOX134 = 602;// Imagebox
	public final int UID_IMAGEBOX133 = 603;// Imagebox
	public final int UID_TABLIST103 = 604;// 属性列表的编号

	public final int UID_STATIC223 = 605;// "天榜" name
	public final int UID_STATIC224 = 606;// "地榜"
	public final int UID_STATIC225 = 607;// "人榜"
	public final int UID_STATIC231 = 608;// "装备战绩"
	public final int UID_STATIC232 = 609;// "综合战绩"
	public final int UID_STATIC233 = 610;// "武将"

	public final int UID_GRID136 = 611;// imagebox
	public final int UID_IMAGEBOX212 = 612;// “物品栏”的编号1
	public final int UID_DIGIT137 = 613;// 等级锦
	public final int UID_DIGIT31 = 614;// 参赛次数
	public final int UID_DIGIT32 = 615;// 参赛胜利
	public final int UID_DIGIT35 = 616;// 周战绩
	public final int UID_DIGIT36 = 617;
	public final int UID_DIGIT37 = 618;
	/**
	 * Slot i is control 10216+i; an item's itemPlace selects its slot.
	 */
	private Grid equipGridUI[] = new Grid[10];

	public ScreenBase prevTabScreen = null;
	public ScreenBase nextTabScreen = null;
	private RolePropertiesModel property = null;
	private boolean requestOnce = false; // 第一次请求标签
	/**
	 * handle() appends every parsed item here; findGameItem returns the first item that matches a
	 * place.
	 */
	Vector equipVec = new Vector();

	private Role role;

	RoleJinjiProperties(int id, int profession, String name) {
		role = new MyRole(5, 0, 0, name);
		// For the local player, the role copies the player's state; any other role gets a plain
		// initialization plus an animation for its profession.
		if (id == MyCanvas.player.id) {
			((MyRole) role).set(MyCanvas.player);
		} else {
			role.initialize(name, 1, 0, 0, 0, 0, 0, 0, 0, 0);
			role.id = id;
			role.setRoleAnimation(profession, 0, 0);
		}
		this.property = role.getProperty();
		if (null == this.property) {
			this.property = new RolePropertiesModel();
		}
		this.property.id = role.id;
		if (!requestOnce) {
			RequestMaker.sendRolePropertiesArena(role.id);

			// Reply 4062 is the one parsed in handle().
			CtrlManager.startLoading(null, (short) 4062);

			requestOnce = true;
		}

		this.titleVisible = true;
		this.softkeyVisible = true;
	}

	public void keyPressed(int clickKey) {
		switch (clickKey) {
		case 19:
			CtrlManager.getInstance().showScreenBack();
			break;
		}
	}

	/**
	 * Event 2 is a grid tap. An empty slot yields null, which showDetailInfo ignores.
	 */
	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 23) {
			moveTab(tabList.getCurIndex());
		}

		else if (eventType == 2) {
			GameItem item = findGameItem((Grid) obj);
			showDetailInfo(item);
		}

		else if (eventType == 7) {
			if (obj.getID() == 10146) {// 软键1
				CtrlManager.getInstance().openFile(-1);
			}
		}
	}

	/**
	 * This screen is tab 2. Tab 0 is built as RoleFightProperties and tab 1 as
	 * RoleSocialProperties. Each one is built once, linked back to this screen, given the same
	 * previous screen, and cached for reuse.
	 */
	public void moveTab(int index) {
		switch (index) {
		case 0: // 人物战斗属性
			if (null != nextTabScreen) {
				CtrlManager.getInstance().setCurScreen(nextTabScreen, true);
			} else {
				RoleFightProperties rsp = new RoleFightProperties(role);
				rsp.prevTabScreen = this;
				rsp.nextTabScreen = this.prevTabScreen;
				rsp.setPreviousScreen(getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(rsp, "06_1");
				nextTabScreen = rsp;
			}
			break;
		case 1:// 人物聚魂属性
			if (null != prevTabScreen) {
				CtrlManager.getInstance().setCurScreen(prevTabScreen, true);
			} else {
				RoleSocialProperties rjp = new RoleSocialProperties(role);
				rjp.prevTabScreen = this.nextTabScreen;
				rjp.nextTabScreen = this;
				rjp.setPreviousScreen(getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(rjp, "06_2");
				prevTabScreen = rjp;
			}
			break;

		}
	}

	/**
	 * Fields are read in a fixed order that must match the packet layout; one field out of place
	 * shifts every later read. Returns false for other headers.
	 */
	public boolean handle(Packet p) {
		boolean iHandled = true;
		int header = p.getHeader();
		switch (header) {

		case 4062:

			property.id = p.readInt();
			property.tournamentLevel = p.readByte(); // 锦的等级
			property.tournamentTotalTimes = p.readInt(); // 参赛次数
			property.tournamentWinTimes = p.readInt(); // 锦胜利次数
			property.arenaScore = p.readInt(); // 周战绩
			property.arenaScoreRank = p.readInt();
			property.arenaLevelRank = p.readInt();

			// The item count is one byte, followed by that many item records.
			int itemNum = p.readByte();
			for (int j = 0; j < itemNum; j++) {
				GameItem item = new GameItem();
				item.itemLowID = p.readInt();
				// The image index is the low 16 bits of itemLowID; for example, 0x00030005 gives
				// 5.
				item.itemImageIndex = (short) (item.itemLowID & 0xffff);
				item.itemHighID = p.readInt(); // 高位id
				item.itemTypeId = p.readInt(); // 类型id
				item.itemName = p.readString(); // 读取字符串
				item.itemNum = p.readByte(); // 个数
				item.itemQuality = p.readByte(); // 品质
				item.itemPlace = p.readByte(); // 装备位置
				item.itemUseLevel = p.readByte(); // 使用等级
				item.itemType = p.readByte(); // 物品type--如果是1或者9，则说明是装备物品，就需要读取下面的内容了
				item.itemBinding = p.readByte(); // 绑定类型
				item.itemPrice = p.readInt(); // 卖价
				item.itemProfession = p.readByte(); // 职业限制
				byte expireType = p.readByte(); // 过期类型
				int expire = p.readInt();
				item.setExpireTime(expireType, expire);
				// 如果itemtype是装备并且装备种类等于装备或者是赠送装备，则有下面的数据
				if (item.getItemType() == 1 || item.getItemType() == 9) {
					item.itemRefinepLevel = p.readByte();
					item.curDurability = p.readShort(); // 当前耐久度
					item.maxDurability = p.readShort(); // 最大耐久度
					item.equipPos = p.readByte(); // 装备部位
					item.mosaicMaxHole = p.readByte(); // 宝石孔数目
					item.readMosaicHoleColor(p, item.mosaicMaxHole);// 颜色
					item.additionalProperties(p);
					// 读取已镶嵌宝石数目，
					byte curMosaicNum = p.readByte();
					item.setCurMosaicNum(curMosaicNum);
					for (int i = 0; i < curMosaicNum; i++) // 如果已镶嵌宝石数大于0需要读取信息
					{
						MosaicItem mosaic = new MosaicItem();
						mosaic.mosaicImgIndex = p.readShort();
						mosaic.mosaicName = p.readString();
						mosaic.mosaicHolePos = p.readByte();
						mosaic.additionalProperties(p);
						mosaic.additionalProperties(p);
						// Gems beyond the array length are still read, which keeps the stream
						// aligned, but they are not stored.
						if (i < item.mosaicItem.length) {
							item.mosaicItem[i] = mosaic;
						}
					}
				}
				equipVec.addElement(item);
			}
			// --- 套装
			property.suiteId = p.readByte();// 套装序号
			// The suite id goes onto the role as well, because setRoleAnimation below uses it.
			role.suiteId = property.suiteId;

			// --- 性别职业
			role.profession = p.readByte();
			// The old sprite is removed before setRoleAnimation replaces role.asprite; otherwise
			// it would stay in the screen's sprite list.
			ASpriteInstance roleAnimation = role.asprite;
			removeASpriteInstance(roleAnimation);
			role.setRoleAnimation(role.profession, 0, role.suiteId);
			roleAnimation = role.asprite;
			// Centers the sprite horizontally and places it 6 px above the bottom of image box
			// 10063. For example, px 10, width 80, py 20 and height 100 give (50, 114).
			int x = imageActorBg.px + imageActorBg.width / 2;
			int y = imageActorBg.py + imageActorBg.height - 6;
			roleAnimation.setPosition(x, y);
			roleAnimation.SetAnim(1);

			insertASpriteInstance(roleAnimation);
			updateUi();
			iHandled = true;
			break;

		default:
			iHandled = false;
			break;
		}
		return iHandled;
	}

	/**
	 * Actor background box set in onInit; handle() uses it to position the sprite.
	 */
	ImageBox imageActorBg;

	public boolean onInit() {
		((Digit) getCtrl(613)).setText("");
		((Digit) getCtrl(614)).setText("");
		((Digit) getCtrl(615)).setText("");
		((Digit) getCtrl(616)).setText("");
		((Digit) getCtrl(617)).setText("");
		((Digit) getCtrl(618)).setText("");
		// Each slot's default popup is that slot's Equipment.DEFAULT_EQUIP_POP text, colored with
		// the first palette color and measured in the small font.
		for (int i = 0; i < equipGridUI.length; i++) {
			equipGridUI[i] = (Grid) getCtrl(10216 + i);
			String str = Equipment.DEFAULT_EQUIP_POP[i];
			equipGridUI[i].defaultPopInfo = AdvancedString.createAdvancedString(
					AdvancedString.color(Const.colorValArray[0]) + str,
					Const.fontSmall.stringWidth(str));
		}
		tabList = (TabList) getCtrl(604);
		tabList.setImage(tabList.width, 3, new String[] { "", "", "" },
				new byte[] { 8, 7, 9 });
		// Selects tab 2, which is this screen.
		tabList.setCurIndex(2);

		jjLevel = (Digit) getCtrl(613); // 等级锦---竞技等级
		numMatchJoin = (Digit) getCtrl(614); // 参赛次数
		numMatchWin = (Digit) getCtrl(615); // 参赛胜利
		scoreWeekly = (Digit) getCtrl(616); // 周战绩
		rank = (Digit) getCtrl(617);
		bestRank = (Digit) getCtrl(618);

		imageActorBg = (ImageBox) getCtrl(10063);
		this.updateUi();
		useDirtyRect = true;

		setCtrlFocus(tabList); // 设置焦点

		return super.onInit();
	}

	/**
	 * The incoming model is stored before its id is checked, and the UI is redrawn only when the
	 * ids match.
	 */
	public void update(Object observeable) {
		if (observeable instanceof RolePropertiesModel) {
			property = (RolePropertiesModel) observeable;
			if (this.property.id == role.id) {
				updateUi();
			}
		}
	}

	/*
	 * 显示装备信息，没有详细信息时从网络请求
	 */
	private void showDetailInfo(GameItem aItem) {
		// Opens the popup right away with the text currently available; if the item has no
		// detailString, it also requests the details and waits for reply 2513.
		if (aItem != null) {
			CtrlManager.getInstance().openItemDetailPopUpBox(
					aItem.showGameItemDetail(), this);
			if (null == aItem.detailString) {
				RequestMaker.sendItemDetial(MyCanvas.player.id, aItem.itemTypeId);
				CtrlManager.getInstance().startLoading("正在请求详细查看信息...", new short[]{2513});
			}
		}
	}

	/**
	 * Items whose itemPlace is outside 0 to 9 are skipped, so a bad position cannot index past
	 * equipGridUI.
	 */
	private void updateUi() {
		for (int i = 0; i < equipVec.size(); i++) {
			GameItem item = (GameItem) equipVec.elementAt(i);
			if (item.itemPlace < 0 || item.itemPlace >= equipGridUI.length) {
				continue;
			}
			AdvancedString ad = item.makeBubbleString();
			CtrlManager.setGridData(equipGridUI[item.itemPlace], 0, item, ad);
		}
		jjLevel.setText("" + property.tournamentLevel);
		numMatchJoin.setText("" + property.tournamentTotalTimes);
		numMatchWin.setText("" + property.tournamentWinTimes);
		scoreWeekly.setText("" + property.arenaScore);
		rank.setText("" + property.arenaScoreRank);
		bestRank.setText("" + property.arenaLevelRank);
	}

	/**
	 * The slot comes from the grid id; for example, grid 10219 gives position 3, and the method
	 * returns the first item in equipVec with itemPlace 3, or null if there is none.
	 */
	private GameItem findGameItem(Grid grid) {
		int position = grid.id - 10216;
		for (int i = 0; i < equipVec.size(); i++) {
			GameItem item = (GameItem) equipVec.elementAt(i);
			if (item.itemPlace == position) {
				return item;
			}
		}
		return null;
	}
}
