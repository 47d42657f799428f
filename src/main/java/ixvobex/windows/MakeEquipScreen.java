/*
 * Runs a crafting screen for an NPC. The player picks a category, the server sends back a list of
 * craftable items, the player opens one to see its recipe, and then a craft request is sent.
 * handle() is the single entry point for replies. Each reply fills per-category arrays indexed by
 * curIndex, so curIndex must be set to the category whose list was requested before its reply
 * arrives. The detail view is fetched once and cached in detail[][] until a craft succeeds. Craft
 * quantity comes from an input box for stackable items and from the random-quality table or a
 * direct request for equipment.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.GameItem;
import ixvobex.ui.Edit;

public class MakeEquipScreen extends ScreenBase {
	/**
	 * Rows per page; pageList and every selection lookup compute a flat index as page *
	 * pageCountMax + row.
	 */
	private static final int pageCountMax = 300;
	private static final String[] colorValChineseArray = { "普通", "黄色", "绿色",
			"蓝色", "紫色", "水绿", "红色" };
	/**
	 * curIndex is the selected category (0 to 9) used to index every per-category array;
	 * detailIndex is the slot in detail[curIndex] where the next 2517 reply is cached.
	 */
	private int curIndex, detailIndex;
	private StringList list;
	private StringList listEquip;
	private Digit pageDigit;
	public final int UID_CUSTOMSCREEN1 = 1200;
	public final int UID_IMAGEBOX98 = 1201;
	public final int UID_IMAGEBOX17 = 1203;
	public final int UID_IMAGEBOX19 = 1205;
	public final int UID_STATIC20 = 1206;
	public final int UID_IMAGEBOX18 = 1204;
	public final int UID_STRINGLIST97 = 1207;
	public final int UID_IMAGEBOX16 = 1202;
	public final int UID_SCROLLTEXTEX15 = 1208;
	public final int UID_STRINGLIST23 = 1211;
	public final int UID_IMAGEBOX976 = 1209;
	public final int UID_IMAGEBOX977 = 1210;
	public final int UID_STATIC58 = 10108;
	private final int totalNum = 10;
	/**
	 * All parallel arrays below hold one entry per category, and inside it one entry per item in
	 * the order the 2810 reply listed them.
	 */
	private GameItem[][] makeItemArray = new GameItem[totalNum][];
	private byte[][][] randomItemQualityArray = new byte[totalNum][][];
	private short[][][] randomItemRateArray = new short[totalNum][][];
	private int[][] itemTypeID = new int[totalNum][];
	private int page = 0;
	private int pageCount = 0;
	private Vector[] itemTypeIDVector = new Vector[totalNum]; // 存放结果列表的所有id
	/**
	 * Indexed by position in itemTypeIDVector[curIndex], not by list row, so items that share a
	 * type ID also share one cached detail.
	 */
	private AdvancedString detail[][] = new AdvancedString[totalNum][];
	private int npcID = 0;
	private boolean isRandomType = false;
	int helpTimer = 0;
	boolean showHelp = true;

	public MakeEquipScreen() {
	}

	public void setNPCID(int npcID) {
		this.npcID = npcID;
		sendMakeItemNPC(listEquip.getSelIndex());
		this.curIndex = 0;
	}

	@Override
	public boolean onInit() {
		super.onInit();
		fullScreen = false;
		useDirtyRect = true;
		// Help is enabled only on the first two openings, because the shared counter is 0 or 1
		// before the post-increment.
		this.enableHelp = (MyCanvas.getInstance().showMakeScreenHelpCount++ < 2);
		helpContent = AdvancedString.createAdvancedString("上下键："
				+ "切换成品"
				+ "NEWLINE中键："
				+ "成品查看"
				+ "NEWLINE查看：*/#"
				+ "翻页"
				+ "NEWLINE左软键："
				+ "合成操作"
				+ "NEWLINE右软键："
				+ "关闭界面",
				Const.UI_RES_SCREEN_WIDTH - 60);
		list = (StringList) getCtrl(UID_STRINGLIST97);
		listEquip = (StringList) getCtrl(UID_STRINGLIST23);
		listEquip.LINEHEIGHT = 60;
		// Sized so seven 60-pixel rows are visible, plus the list border.
		listEquip.height = listEquip.LINEHEIGHT * 7
				+ listEquip.getOffsetBorderH();

		listEquip.init();
		ASprite as_temp = ASprite.createScreenSprite("uires/_hecheng00", 1);
		listEquip.clean();
		listEquip.addStringArray(new String[]{"武器", "头部", "身体", "手部", "腿部",
				"脚部", "饰品", "素材", "宝石", "其他"});
		// Each row i gets head frame i of the same sprite, so the category order must match the
		// frames.
		for (int i = 0; i < listEquip.getLineCount(); i++)
			listEquip.addHeadASprite(as_temp, new Integer(i));
		list.clean();
		list.setbMove(true);
		list.setunableDisplayHead(true);// 让列表条上的头像、小图标不会在选取时自动显示出来
		list.useFocusColor = false;
		pageDigit = (Digit) getCtrl(10080);
		pageDigit.setText("1/1");
		list.LINEHEIGHT = 50;
		((ImageBox) getCtrl(6)).setVisible(false);
		((ImageBox) getCtrl(7)).setVisible(false);
		((Static) getCtrl(10123)).setVisible(false);

		return true;
	}

	public void activeMakeItem() {
	}

	public void disactiveMakeItem() {
		// Hides every control with an ID from 50 to 99900 and re-activates IDs 0 to 50 and the
		// category list, which returns the screen to category selection.
		setMode(1048576, true);
		titleVisible = false;
		softkeyVisible = false;
		disactiveCtrlBatch(50, 99900);
		activeCtrlBatch(0, 50);
		activeCtrl(UID_STRINGLIST23, true);
	}

	/**
	 * Maps a screen touch to the same codes the key handlers use: 18 and 19 for the two buttons
	 * under the category list, and 15 and 16 for the arrows above the item list.
	 */
	private int processTouch(int x, int y) {
		int id = 0;

		if (listEquip.isVisible()) {// 只在装备选择列表中有效
			// Button areas are given in quarter scale, for example x 380>>2 = 95, y 2256>>2 = 564,
			// and a 55 by 52 box.
			if (Utils.isPointerInArea(x, y, 380 >> 2, 2256 >> 2, 220 >> 2,
					(200 + 8) >> 2)) {
				id = 18;
			} else if (Utils.isPointerInArea(x, y, 840 >> 2, 2256 >> 2,
					220 >> 2, (200 + 8) >> 2)) {
				id = 19;
			}

		} else {
			if (y > 44 && y < 94) {
				if (x < 115 && x > 50) {
					id = 15;
				} else if (x > 200 && x < 265) {
					id = 16;
				}
			}
		}

		return id;
	}

	@Override
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		// 处理触屏
		if (clickKey == 0 && Utils.isPointerPressed(nKeyx, nKeyy)) {
			// A touch is only translated when no key code came in, so a real key press always wins
			// over a pointer position.
			clickKey = processTouch(Utils.getPointerX(nKeyx),
					Utils.getPointerY(nKeyy));
			if (clickKey == 19) {
				// A pointer that triggered code 19 is cleared to -1 before it can reach
				// super.update.
				nKeyx = -1;
				nKeyy = -1;
			}
		}

		boolean bEnter = false;

		if (list.isVisible()) {
			switch (clickKey) {
			// Page keys wrap around: going back from page 0 jumps to pageCount - 1, and going past
			// the last page returns to 0.
			case 11:
				page--;
				if (page < 0)
					page = pageCount - 1;
				pageList(page);
				break;
			case 12:
				page++;
				if (page >= pageCount)
					page = 0;
				pageList(page);
				break;
			}
		} else if (listEquip.isVisible()) {
			switch (clickKey) {
			case 18:
				// The category row is saved as curIndex right after the request is sent; the 2810
				// reply is handled later, and it stores its data under this curIndex.
				sendMakeItemNPC(listEquip.getSelIndex());
				this.curIndex = listEquip.getSelIndex();
				break;
			case 19:
				bEnter = true;
				CtrlManager.getInstance().openFile(-1);
				break;
			}
		}
		// Code 19 skips the base update because openFile(-1) has already replaced the screen's
		// flow.
		if (!bEnter)
			super.update(key, clickKey, nKeyx, nKeyy, fxTime);
	}

	/**
	 * 获取物品详细信息
	 */
	public void processmakeItemDetail(int index) {
		if (detail != null) {
			// Sends a detail request on a cache miss; the reply is then cached by
			// addGameItemDetail in the slot that notifyEvent put in detailIndex. On a cache hit it
			// shows the stored text right away.
			if (detail[curIndex][index] == null) { // 当前没有缓存数据
				Integer itemTypeID = (Integer) itemTypeIDVector[curIndex]
						.elementAt(index);
				sendMakeItemDetail(itemTypeID.intValue());
			} else {
				CtrlManager.getInstance().openItemDetailPopUpBox(
						detail[curIndex][index], this);
			}
		}
	}

	@Override
	public void keyPressed(int keyCode) {
		if (keyCode == 18) {
			if (list.isVisible()) {
				// Key 18 only acts while the item list is shown, so it does nothing on the
				// category list.
				processMakeItemList();
				this.touchDirty();
			}
		} else if (keyCode == 19) {
			CtrlManager.getInstance().openFile(-1);
		}
	}

	@Override
	public void notifyEvent(byte type, ItemBase cmp) {
		this.touchDirty();
		boolean b_tempvis;
		if (type == 7) {
			// Button 10337 turns the selected row into its slot in the detail cache before asking
			// for details; -1 means no ID list exists or the row's ID is absent.
			if (cmp.getID() == 10337) {
				int selIdx = elementsAtItemTypeID();
				if (selIdx > -1) {
					detailIndex = selIdx;
					processmakeItemDetail(selIdx);
				} else {
					CtrlManager.getInstance()
							.openWaittingPopUpBox("没有选中任何物品!");
				}
			}
			if (cmp.getID() == 10335) {
				// Button 10335 behaves exactly like key 18, and button 10341 like key 19.
				keyPressed(18);
			}
			if (cmp.getID() == 10341) {
				CtrlManager.getInstance().openFile(-1);
			}

			// 鼠标点击发生时
		} else if (type == 1) {
			b_tempvis = listEquip.isVisible();
			if (cmp.getID() == UID_STRINGLIST23 && b_tempvis) {
				sendMakeItemNPC(listEquip.getSelIndex());
				this.curIndex = listEquip.getSelIndex();
			} else if (list.isVisible()) {
				GameItem[] items = makeItemArray[curIndex];
			}
			// 输入确定时
		} else if (type == 5) {
			// Type 5 is the reply from the quantity input box opened by processMakeItemList;
			// anything above the item's itemNum is rejected with that limit in the message.
			int num = ((Edit) cmp).getNumberString();
			GameItem aItem = makeItemArray[curIndex][page * pageCountMax
					+ list.getSelIndex()];
			if (num > aItem.itemNum) {
				CtrlManager.getInstance().openWaittingPopUpBox(
						"输入物品已超过上限.最大上限为" + aItem.itemNum);
			} else {
				sendMakeItem(itemTypeID[curIndex][page * pageCountMax
						+ list.getSelIndex()], num, 0);
			}
		} else if (type == 3) {
			// Type 3 confirms the random-quality table, which always crafts a quantity of one.
			sendMakeItem(itemTypeID[curIndex][page * pageCountMax
					+ list.getSelIndex()], 1, 0);
		}

	}

	/**
	 * 显示请求回来的列表
	 */
	private void pageList(int index) {
		// The page label is 1-based, for example page 0 of 1 shows "1/1".
		pageDigit.setText((page + 1) + "/" + pageCount);
		if (makeItemArray[curIndex] != null) {
			this.touchDirty();
			int num = makeItemArray[curIndex].length;
			list.clean();
			// Column stops for the price (50%) and the success rate (80%); for example a
			// 400-pixel-wide list puts them at 200 and 320.
			int colorLocation = list.width * 50 / 100;
			int typeLocation = list.width * 80 / 100;
			for (int i = 0; i < num; i++) {
				GameItem item = makeItemArray[curIndex][index * pageCountMax + i];
				// Quality 0 is drawn white; any other quality looks up its colour in
				// Const.colorValArray.
				int color = item.itemQuality == 0 ? 0x00ffffff
						: Const.colorValArray[item.itemQuality];
				AdvancedString ad = AdvancedString.createAdvancedString(
						AdvancedString.setAspriteSmall(item.itemType,
								item.itemImageIndex)
								+ AdvancedString.color(color) + item.itemName
								+ AdvancedString.color(0)
								+ AdvancedString.locate(colorLocation)
								+ item.makePrice
								+ AdvancedString.locate(typeLocation)
								+ GameItem
										.getPropertiesValue2(item.makeSuccessRate),
						Const.UI_RES_SCREEN_WIDTH);
				list.addAdvancedString(ad);
			}
		}
	}

	public void processMakeItemList() {
		if (makeItemArray[curIndex] != null) {
			int index = list.getSelIndex();
			GameItem aItem = makeItemArray[curIndex][page * pageCountMax
					+ index];
			// Item types 1 and 9 are crafted one at a time; every other type first asks how many
			// to craft.
			if (!(aItem.getItemType() == 1 || aItem.getItemType() == 9)) {
				CtrlManager.getInstance().openInputPopUpBox(this, "请输入打造数量:",
						"", -1, -1);
			} else { // 装备的
				if (this.isRandomType) { // 显示随机类型
					showRandomList(page * pageCountMax + list.getSelIndex());
				} else {
					// 普通打造
					sendMakeItem(itemTypeID[curIndex][page * pageCountMax
							+ list.getSelIndex()], 1, 0);
				}
			}
		}
	}

	public void showRandomList(int tempIndex) {
		// Column stops for quality and rate inside a popup that is 9/10 of the screen wide; for a
		// width of 240 the integer steps give 216*6/10 = 129 and 216*8/10 = 172.
		int colorLocatin = Const.UI_RES_SCREEN_WIDTH * 9 / 10 * 6 / 10;
		int rateLocation = Const.UI_RES_SCREEN_WIDTH * 9 / 10 * 8 / 10;
		String tempStr = "";
		tempStr += AdvancedString.color(0) + "装备名称"
				+ AdvancedString.locate(colorLocatin) + "品质"
				+ AdvancedString.locate(rateLocation) + "几率" + "NEWLINE";
		// Lists one row per possible quality. A non-random item holds a single entry with quality
		// 0 and rate 0, so it still shows one row.
		for (int i = 0; i < randomItemQualityArray[curIndex][tempIndex].length; i++) {
			int quality = randomItemQualityArray[curIndex][tempIndex][i];
			int rate = randomItemRateArray[curIndex][tempIndex][i];
			GameItem item = makeItemArray[curIndex][tempIndex];
			int color = item.itemQuality == 0 ? 0x00ffffff
					: Const.colorValArray[quality];
			tempStr += AdvancedString.setAspriteSmall(item.itemType,
					item.itemImageIndex)
					+ AdvancedString.color(color)
					+ item.itemName
					+ AdvancedString.locate(colorLocatin)
					+ AdvancedString.color(0)
					+ colorValChineseArray[quality]
					+ AdvancedString.locate(rateLocation)
					+ GameItem.getPropertiesValue2(rate) + "NEWLINE";
		}
		CtrlManager.getInstance().openConfirmPopUpBox(this, "打造详情", tempStr,
				Const.UI_RES_SCREEN_WIDTH * 9 / 10);
	}

	public int elementsAtItemTypeID() {
		if (itemTypeIDVector[curIndex] == null)
			return -1;
		int size = itemTypeIDVector[curIndex].size();
		// Goes from the visible row to its type ID and then to that ID's position in the
		// de-duplicated vector. For example, IDs [5, 7, 5] give the vector [5, 7], so row 2 maps
		// to 0.
		int itemIndex = page * pageCountMax + list.getSelIndex();
		int result = -1;
		for (int i = 0; i < size; i++) {
			Integer aInteger = (Integer) itemTypeIDVector[curIndex]
					.elementAt(i);
			if (aInteger.intValue() == itemTypeID[curIndex][itemIndex]) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * 放进Vector用以存取当前原材料ID对应的详细道具信息
	 */
	public void addListID(int itemTypeID) {
		// Keeps itemTypeIDVector[curIndex] free of duplicates; its size later sets the length of
		// detail[curIndex].
		boolean finedThis = false;
		if (itemTypeIDVector[curIndex] == null) {
			itemTypeIDVector[curIndex] = new Vector();
		}
		int size = itemTypeIDVector[curIndex].size();
		for (int i = 0; i < size; i++) {
			Integer aInteger = (Integer) itemTypeIDVector[curIndex]
					.elementAt(i);
			if (aInteger.intValue() == itemTypeID) {
				finedThis = true;
			}
		}
		if (!finedThis) {
			itemTypeIDVector[curIndex].addElement(new Integer(itemTypeID));
		}
	}

	/**
	 * 添加打造物品详细信息
	 */
	public void addGameItemDetail(Packet p) {
		// Parses a 2517 reply, whose fields must be read in exactly this order because the packet
		// has no field tags: the item header, type-specific blocks, the materials, and then the
		// silver cost.
		GameItem aItem = new GameItem();
		int itemTypeID = p.readInt();
		byte quality = p.readByte();
		byte level = p.readByte();
		byte type = p.readByte();
		byte binding = (byte) p.readByte();
		byte profession = (byte) p.readByte();
		aItem.itemQuality = quality;
		aItem.itemUseLevel = level;
		aItem.itemType = type;
		aItem.itemBinding = (byte) binding;
		aItem.itemProfession = profession;

		// Name and gem data come from the list entry at the selected row, since the reply does not
		// carry them.
		GameItem temp = makeItemArray[curIndex][list.getSelIndex()];
		this.itemTypeID[curIndex][list.getSelIndex()] = itemTypeID;
		aItem.itemName = temp.itemName;
		aItem.mosaicItem = temp.mosaicItem;
		// Types 1 and 9 add durability, hole count, hole colours and extra properties; type 5 adds
		// a gem colour; type 7 adds four horse fields. Other types go straight to the materials.
		if (aItem.getItemType() == 1
				|| aItem.getItemType() == 9) {
			short maxDurability = (short) p.readShort();
			aItem.mosaicMaxHole = (byte) p.readByte();
			aItem.readMosaicHoleColor(p, aItem.mosaicMaxHole);
			aItem.maxDurability = maxDurability;
			aItem.curDurability = maxDurability;
			aItem.additionalProperties(p);
		} else if (aItem.getItemType() == 5) {
			aItem.mosaicColor = (byte) p.readByte();
			aItem.additionalProperties(p);
		} else if (aItem.getItemType() == 7) {
			aItem.horseHasRider = p.readByte() != 0;
			aItem.itemRefinepLevel = p.readByte();
			aItem.horsePrepareTime = p.readUnsignedShort();
			aItem.horseCanRefine = p.readByte() != 0;
			aItem.additionalProperties(p);
		}
		byte materialNum = (byte) p.readByte();

		String[] material_name = new String[materialNum];
		byte[] need_num = new byte[materialNum];
		short[] have_num = new short[materialNum];
		short[] imageIndex = new short[materialNum];
		byte[] type1 = new byte[materialNum];
		byte[] quality1 = new byte[materialNum];
		// Each material record is type, quality, image index, name, required count as a byte, and
		// held count as a short.
		for (int i = 0; i < materialNum; i++) {
			byte mqType = p.readByte();
			byte mQuality = p.readByte();
			short mImgIndex = p.readShort();
			String mstr = p.readString();
			byte mNum = p.readByte();
			short sNum = p.readShort();
			material_name[i] = mstr;
			need_num[i] = mNum;
			have_num[i] = sNum;
			imageIndex[i] = mImgIndex;
			type1[i] = mqType;
			quality1[i] = mQuality;
		}
		int money = p.readInt();
		String infoItemStr = "";
		infoItemStr += AdvancedString
				.color(Const.colorValArray[aItem.itemQuality]);
		infoItemStr += aItem.itemName + "NEWLINE";
		infoItemStr += AdvancedString.color(0xff00) + aItem.getBindString(binding)
				+ "NEWLINE";
		infoItemStr += AdvancedString.color(0) + "需要等级" + ":" + aItem.itemUseLevel
				+ "NEWLINE";
		if (aItem.getItemType() == 1) {
			infoItemStr += "耐久" + ":" + aItem.curDurability + "NEWLINE";
			infoItemStr += "镶嵌" + ":";
			if (temp.mosaicItem != null) {
				int count = aItem.mosaicMaxHole;
				// Draws one icon per hole: a gem icon for each filled slot, then an empty-hole
				// icon whose frame depends on whether that hole's colour is 1.
				for (int i = 0; i < count; i++) {
					if (i < aItem.mosaicItem.length) {
						infoItemStr += AdvancedString.setAspriteSmall(5,
								aItem.mosaicItem[i].mosaicImgIndex);
					} else {
						infoItemStr += AdvancedString.setAspriteSmall(4,
								aItem.mosaicHoleColor[i] == 1 ? 42 : 60);
					}

				}
				infoItemStr += "NEWLINE";
				for (int i = 0; i < aItem.mosaicItem.length; i++) {
					if (temp.mosaicItem[i] == null) {
						continue;
					}
					infoItemStr += AdvancedString.setAspriteSmall(5,
							aItem.mosaicItem[i].mosaicImgIndex);
					Vector vec = aItem.mosaicItem[i].getMosiacItemProperties();
					int vect = vec.size();
					// Gem properties come as name/value pairs. A line break follows every pair
					// except the final pair of the last gem, so no blank line appears before the
					// section break.
					for (int v_1 = 0; v_1 < vect; v_1 += 2) {
						String val = (String) vec.elementAt(v_1);
						infoItemStr += val + ":";
						String val_1 = (String) vec.elementAt(v_1 + 1);
						infoItemStr += val_1;
						if (v_1 != vect - 2
								|| i < aItem.mosaicItem.length - 1) {
							infoItemStr += "NEWLINE";
						}
					}
				}
			} else {
				if (aItem.mosaicMaxHole > 0) {
					for (int i = 0; i < aItem.mosaicMaxHole; i++) {
						infoItemStr += AdvancedString.setAspriteSmall(4,
								aItem.mosaicHoleColor[i] == 1 ? 42 : 60);
					}
				} else {
					infoItemStr += "无";
				}
			}
			infoItemStr += "NEWLINE";
			infoItemStr += "----" + "装备属性" + ":NEWLINE";
			infoItemStr += aItem.getItemProperties2();
		}

		infoItemStr += "NEWLINE" + "素材需求" + ":NEWLINE";

		// Each material shows name and required count, then the held count in parentheses,
		// coloured 0xd62828 when fewer are held than needed.
		for (int i = 0; i < material_name.length; i++) {
			infoItemStr += AdvancedString.setAspriteSmall(type1[i],
					imageIndex[i])
					+ AdvancedString.color(Const.colorValArray[quality1[i]])
					+ material_name[i]
					+ need_num[i]
					+ AdvancedString.color(0)
					+"("
					+ "持有"
					+ AdvancedString.color(0)
					+ (need_num[i] > have_num[i] ? AdvancedString
							.color(0xd62828) : (AdvancedString.color(0)))
					+ have_num[i] + AdvancedString.color(0) + ")" + "NEWLINE";
		}

		infoItemStr += "银币" + ":" + money;
		AdvancedString ad = AdvancedString.createAdvancedString(infoItemStr,
				Const.UI_DETAIL_INFO_WIDTH);
		// Caches the result in the slot chosen before the request, so a later open of the same
		// item skips the network.
		detail[curIndex][detailIndex] = ad;
		CtrlManager.getInstance().openItemDetailPopUpBox(ad, this);
	}

	/**
	 * 与npc对话，获得打造列表
	 */
	public void sendMakeItemNPC(int index) {
		DataStream p = new DataStream();
		p.writeHeader(2809);
		p.writeInt(MyCanvas.player.id);
		p.writeInt(npcID);
		// In random-quality mode the category byte is shifted by 10, for example category 2 is
		// sent as 12.
		if (isRandomType) {
			p.writeByte(index + 10);
		} else {
			p.writeByte(index);
		}
		p.flush(MyCanvas.socket);
		// The loading indicator waits for reply header 2810, which handle() processes.
		CtrlManager.getInstance().startLoading("正在请求打造信息...",
				new short[] { 2810 });
	}

	/**
	 * 打造物品
	 */
	public void sendMakeItem(int itemTypeID, int num, int vipUseItem) {
		DataStream p = new DataStream();
		p.writeHeader(2518);
		p.writeInt(MyCanvas.player.id);
		p.writeInt(itemTypeID);
		// The quantity goes out as a single byte.
		p.writeByte(num);
		p.writeInt(vipUseItem);
		p.flush(MyCanvas.socket);
		CtrlManager.getInstance().startLoading("正在打造物品...",
				new short[] { 2519 });
	}

	/**
	 * 请求打造详细信息
	 */
	public void sendMakeItemDetail(int itemTypeID) {
		DataStream p = new DataStream();
		p.writeHeader(2516);
		p.writeInt(MyCanvas.player.id);
		p.writeInt(itemTypeID);
		p.flush(MyCanvas.socket);
		CtrlManager.getInstance().startLoading("正在请求详细信息...",
				new short[] { 2517 });
	}

	@Override
	public boolean handle(Packet p) {
		short header = p.getHeader();
		switch (header) {
		/*
		 * 打造列表返回
		 */
		case 2810:
			activeMakeItem();

			// The count is a signed byte, so 45 items give 0 full pages plus 1 partial page, which
			// is pageCount 1. Paging always restarts at page 0.
			byte itemNum = (byte) p.readByte();
			int tempPage = itemNum / pageCountMax;
			pageCount = tempPage + (itemNum % pageCountMax == 0 ? 0 : 1);
			page = 0;
			if (itemNum > 0) {

				makeItemArray[curIndex] = new GameItem[itemNum];
				randomItemQualityArray[curIndex] = new byte[itemNum][];
				randomItemRateArray[curIndex] = new short[itemNum][];
				itemTypeID[curIndex] = new int[itemNum];
				for (int i = 0; i < itemNum; i++) {
					int itemID = p.readInt();
					byte type = (byte) p.readByte();
					short imgIndex = (short) p.readShort();
					byte num = (byte) p.readByte();
					byte quality = (byte) p.readByte();

					String name = p.readString();
					makeItemArray[curIndex][i] = new GameItem();
					itemTypeID[curIndex][i] = itemID;
					makeItemArray[curIndex][i].itemImageIndex = imgIndex;
					makeItemArray[curIndex][i].itemName = name;
					makeItemArray[curIndex][i].itemType = type;
					makeItemArray[curIndex][i].itemQuality = quality;
					makeItemArray[curIndex][i].itemNum = num;
					makeItemArray[curIndex][i].makePrice = p.readInt();
					makeItemArray[curIndex][i].makeSuccessRate = p
							.readShort();
					// 随机品质的数量,0代表非随机道具
					byte isRandomItem = p.readByte();
					if (isRandomItem == 0) {
						randomItemQualityArray[curIndex][i] = new byte[1];
						randomItemRateArray[curIndex][i] = new short[1];
						randomItemQualityArray[curIndex][i][0] = 0;
						randomItemRateArray[curIndex][i][0] = 0;
					} else {
						randomItemQualityArray[curIndex][i] = new byte[isRandomItem];
						randomItemRateArray[curIndex][i] = new short[isRandomItem];
						for (int j = 0; j < isRandomItem; j++) {
							byte randomQuality = p.readByte();
							short randomRate = p.readShort();
							randomItemQualityArray[curIndex][i][j] = randomQuality;
							randomItemRateArray[curIndex][i][j] = randomRate;
						}
					}
					// Each item's ID is recorded before the detail cache is sized, so the cache
					// ends up with one slot per distinct ID.
					addListID(itemID);
				}
				if (itemTypeIDVector[curIndex] != null
						&& itemTypeIDVector[curIndex].size() > 0) {
					detail[curIndex] = new AdvancedString[itemTypeIDVector[curIndex]
							.size()];
				}
				pageList(0);
			} else {
				// An empty reply clears this category's data, so later lookups see null and return
				// early.
				makeItemArray[curIndex] = null;
				itemTypeID[curIndex] = null;
				itemTypeIDVector[curIndex] = null;
				list.clean();
			}
			break;
		/*
		 * 打造物品返回
		 */
		case 2519:
			byte result = (byte) p.readByte();
			String content = p.readString();
			// Only a successful craft (result 1) clears the cached details, because the text holds
			// the held material counts that the craft has just changed.
			if (result == 1) {
				for (int i = 0; i < detail[curIndex].length; i++) { // 删除缓存列表
					if (detail[curIndex][i] != null) {
						detail[curIndex][i].destroy();
						detail[curIndex][i] = null;
					}
				}
			}
			CtrlManager.getInstance().openWaittingPopUpBox(content);
			break;
		case 2517:
			addGameItemDetail(p);
			break;
		default:
			// Returning false tells the caller this screen did not consume the packet.
			return false;
		}
		return true;
	}

	public void setRandomType(boolean isRandomType) {
		// Random mode offers only the seven equipment categories; the material, gem and other rows
		// are left out.
		this.isRandomType = isRandomType;
		((Static) getCtrl(UID_STATIC58)).setText("打造目标");
		listEquip.clean();
		listEquip.addStringArray(new String[]{"武器", "头部", "身体", "手部", "腿部",
									"脚部", "饰品"});
		ASprite as_temp = ASprite.createScreenSprite("uires/_hecheng00", 1);
		for (int i = 0; i < listEquip.getLineCount(); i++) {
			listEquip.addHeadASprite(as_temp, new Integer(i));
		}
	}

	public void setTitleName(String name) {
		title = name;
		((Static) getCtrl(3)).setText(name + "分类");
	}

	public void setLeftkey(int index) {
		// Only index 20 changes anything: it gives button 10335 the same image for both of its
		// image slots.
		if (index == 20) {
			Button selectBtn = (Button) getCtrl(10335);
			selectBtn.setImage(GameImage
					.createScreenGameImageFalse("uires/aniu_40a_00"), GameImage
					.createScreenGameImageFalse("uires/aniu_40a_00"));

		}
	}
}
