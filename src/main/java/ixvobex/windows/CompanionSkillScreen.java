/*
 * Runs the companion skill window, which shows up to eight skill slots with their levels, a paged
 * description of the selected skill, and the companion's sprite and name. setCompanion must be
 * called before packets arrive, because handle, notifyEvent and the requests all read
 * companion.id. Packet 2821 fills aSkillData and the slot icons, then asks for the selected
 * skill's details. Packet 4636 stores that text and updateUi pages it. Slot selections and
 * confirm-box answers come through notifyEvent, and update turns taps near the page counter into
 * key codes 15 and 16.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameTransImageInstance;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Companion;
import ixvobex.game.SkillScreenData;

public class CompanionSkillScreen extends ScreenBase
{
	public final int UID_CUSTOMSCREEN1 = 1800;
	public final int UID_IMAGEBOX17 = 10184;
	public final int UID_IMAGEBOX16 = 10183;
	public final int UID_IMAGEBOX81 = 10121;
	public final int UID_IMAGEBOX82 = 10122;
	public final int UID_IMAGEBOX83 = 10123;
	public final int UID_IMAGEBOX84 = 10124;
	public final int UID_IMAGEBOX80 = 10116;
	public final int UID_IMAGEBOX79 = 10115;
	public final int UID_IMAGEBOX78 = 10113;
	public final int UID_IMAGEBOX77 = 10112;
	public final int UID_IMAGEBOX28 = 10186;
	public final int UID_IMAGEBOX30 = 10188;
	public final int UID_IMAGEBOX259 = 10117;
	public final int UID_IMAGEBOX29 = 10187;
	public final int UID_IMAGEBOX51 = 9;
	public final int UID_IMAGEBOX57 = 13;
	public final int UID_IMAGEBOX55 = 16;
	public final int UID_IMAGEBOX54 = 12;
	public final int UID_IMAGEBOX33 = 15;
	public final int UID_IMAGEBOX60 = 14;
	public final int UID_IMAGEBOX58 = 17;
	public final int UID_STATIC589 = 3;
	public final int UID_IMAGEBOX135 = 10118;
	public final int UID_DIGIT137 = 10119;
	public final int UID_TEXTEX27 = 2;
	public final int UID_IMAGEBOX139 = 10154;
	public final int UID_IMAGEBOX140 = 10155;
	public final int UID_STRINGLIST29 = 5;
	public final int UID_STRINGLIST21 = 4;
	public final int UID_STATIC58 = 7;
	public final int UID_GRID57 = 6;
	public final int UID_STATIC85 = 8;
	public final int UID_STATIC73 = 10053;
	public final int UID_STATIC74 = 10054;
	public final int UID_GRID73 = 10053333;
	public final int UID_IMAGEBOX74 = 10;
	public final int UID_IMAGEBOX56 = 11;
	public final int UID_DIGIT61 = 30;
	public final int UID_DIGIT62 = 34;
	public final int UID_DIGIT63 = 31;
	public final int UID_DIGIT64 = 32;
	public final int UID_DIGIT65 = 33;
	public final int UID_DIGIT66 = 37;
	public final int UID_DIGIT67 = 36;
	public final int UID_DIGIT68 = 35;
	/**
	 * Slot i maps to image box id UID_IMAGEBOX74 + i and level digit id UID_DIGIT61 + i, so slot 3
	 * uses box 13 and digit 33.
	 */
	private ImageBox[] skillList = new ImageBox[8];
	private Digit[] skillPointList = new Digit[8];
	private StringList midList;
	private Digit pageDigit;
	private Grid petIcon;
	private Static PetName;
	private TextEx skillDesc;
	private ASpriteInstance aCompanion;
	private Grid settingGrid;
	private boolean visible;
	/**
	 * Index of the selected slot. It is shared by handle, updateUi, notifyEvent and keyPressed to
	 * decide which slot's data and description to use.
	 */
	private int getSelIndex = 0;
	private int currentPage = 0;
	private int maxPage = 1;
	private int pageHeight = 0;
	private static final int MAX_SKILL_NUM = 8;
	private static final int MAX_SKILL_LEVEL = 4;
	private static final byte CONFIRM_OPEN_SKILL_SLOT = 1;
	private static final byte CONFIRM_CANCEL = 2;

	public GameTransImageInstance[] gameTransImgForSkill;
	/**
	 * Filled by packet 2821 up to the reported skill count. A null entry is an empty or locked
	 * slot.
	 */
	public SkillScreenData[] aSkillData = new SkillScreenData[MAX_SKILL_NUM];
	/**
	 * Description cache per slot. Once an entry is set, selecting that slot again reuses it
	 * instead of sending a new detail request.
	 */
	public AdvancedString[] skillDescription = new AdvancedString[MAX_SKILL_NUM + 1];

	public CompanionSkillScreen()
	{
	}

	public boolean onInit()
	{
		((TextEx) this.getCtrl(UID_TEXTEX27)).clean();
		PetName = (Static) getCtrl(UID_STATIC74);
		pageDigit = (Digit) getCtrl(UID_DIGIT137);
		this.pageDigit.setText((this.currentPage + 1) + "/" + this.maxPage);
		petIcon = (Grid) this.getCtrl(UID_GRID73);
		petIcon.hide();
		skillDesc = (TextEx) getCtrl(UID_TEXTEX27);
		midList = (StringList) this.getCtrl(UID_STRINGLIST29);
		settingGrid = (Grid) getCtrl(UID_GRID57);
		settingGrid.setQuickKey(true);

		setupNavigation();
		for (int i = 0; i < MAX_SKILL_NUM; i++)
		{
			// The digit and box ids are consecutive per slot, so one offset from each base id
			// binds all eight pairs.
			skillPointList[i] = (Digit) this.getCtrl(i + UID_DIGIT61);
			skillList[i] = (ImageBox) getCtrl(i + UID_IMAGEBOX74);
			skillList[i].setMode(262144);
			skillList[i].setVisible(true);
			skillList[i].width = 60;
			skillList[i].height = 60;
			// Clears any earlier icon so slots stay blank until packet data calls setSkillIcon.
			skillList[i].imgIndex = -1;
			skillList[i].sprite = null;
		}
		leftSoftKeyImageIndex = 19;
		getCtrl(10131).setMode(262144, true);
		getCtrl(10365).setMode(262144, true);
		return super.onInit();
	}

	public boolean handle(Packet packet)
	{
		short header = packet.getHeader();

		switch (header)
		{
		case 2821:
			// The companion id is read first. If it does not match, the rest of the packet is not
			// read, but the method still returns true.
			byte companionId = packet.readByte();
			if (companion.id == companionId)
			{

				// 宠物
				String strSuitId = Utils.fillZero2(companion.suiteId, 2);
				// The sprite path is built from the companion's suite id as padded by
				// Utils.fillZero2.
				String sprite = "monster/mon" + strSuitId;
				ASpriteInstance petAnim = ASpriteInstance.createScreenASpriteInstance(sprite, 0, 0);
				int xx = 225;
				int yy = 172;
				petAnim.setPosition(xx, yy);
				Utils.println("x:" + xx + " y:" + yy);
				this.insertASpriteInstance(petAnim);

				String petName = companion.name;
				PetName.setText(petName);

				byte curslotCount = packet.readByte();
				byte curSkillCount = packet.readByte();

				// Reallocated on every 2821 packet, so resetSkillScreen only positions overlays
				// created after this point.
				gameTransImgForSkill = new GameTransImageInstance[MAX_SKILL_NUM + 2];
				if (curSkillCount != 0)
				{
					// Fields are read in a fixed order per skill: short id, byte level, byte max
					// level, short icon, string name. Reading them in another order would misparse
					// the rest of the packet.
					for (int i = 0; i < curslotCount; i++)
					{
						if (i < curSkillCount)
						{
							aSkillData[i] = new SkillScreenData();
							short companionSkillId = packet.readShort();
							byte companionSkillLevel = packet.readByte();
							byte companionSkillmaxLevel = packet.readByte();
							short companionSkillIconId = packet.readShort();
							String companionSkillName = packet.readString();

							aSkillData[i].skillID = companionSkillId;
							aSkillData[i].skillCurLevel = companionSkillLevel;
							aSkillData[i].skillName = companionSkillName;
							aSkillData[i].skillImageIndex = companionSkillIconId;
						}
						else if (i >= curSkillCount)
						{
							// Slots that are open but hold no skill get icon 27.
							skillList[i].setSkillIcon(27);
						}
					}

					// Slots at or past the open-slot count are hidden. For example, with 5 open
					// slots, boxes 15 to 17 disappear.
					for (int i = curslotCount; i < MAX_SKILL_NUM; i++)
					{
						getCtrl(UID_IMAGEBOX74 + i).setVisible(false);
					}
					// Asks for the description of the skill in the currently selected slot. Its
					// answer arrives as packet 4636.
					RequestMaker.sendPetSkillDetal(MyCanvas.player.id,
							(byte) companion.id,
							(short) aSkillData[getSelIndex].skillID);
					CtrlManager.startLoading(null,
							new short[] { 4636, 2219 });
				}
				else
				{
					for (int i = 0; i < curslotCount; i++)
					{
						skillList[i].setSkillIcon(27);
					}

					for (int i = curslotCount; i < MAX_SKILL_NUM; i++)
					{
						getCtrl(UID_IMAGEBOX74 + i).setVisible(false);
					}
				}

				resetSkillScreen();
			}
			break;
		case 4636:
			short CompanionSkillId = packet.readShort();
			// The text is stored only when the reply matches the selected slot's skill, so a late
			// reply for another skill is dropped. The UI is still refreshed either way.
			if (aSkillData[getSelIndex].skillID == CompanionSkillId)
			{
				String CompanionSkillDetail = packet.readString();
				skillDescription[getSelIndex] = AdvancedString
						.createAdvancedString(CompanionSkillDetail, 170);
			}
			updateUi();
			break;
		case 4632:
			byte companionid = packet.readByte();
			byte curSlotCount = packet.readByte();
			if (companion.id == companionid)
			{
				// The new slot count is 1-based. A count of 5 reveals slot index 4, which is box
				// 14, and gives it the empty-slot icon.
				skillList[curSlotCount - 1].setSkillIcon( 27);
				getCtrl(UID_IMAGEBOX74 + curSlotCount - 1)
						.setVisible(true);
				byte nextSlotCount = (byte) (curSlotCount + 1);
				// The confirm box carries only the cancel event, so dismissing it sends no
				// request.
				CtrlManager.getInstance().openConfirmPopUpBox(this,
						"提示",
						"恭喜！开启技能格成功！",
						CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
				resetSkillScreen();
			}
			break;
		default:
			// 不能处理
			return false;
		}

		return true;
	}

	public boolean isSkillDataNull()
	{
		return aSkillData != null;
	}

	public void resetSkillScreen()
	{
		int size = aSkillData.length;
		for (int i = 0; i < size; i++)
		{
			SkillScreenData ssd = aSkillData[i];
			if (ssd != null)
			{
				skillPointList[i].setText(String.valueOf(ssd.skillCurLevel));
				skillList[i].setSkillIcon( ssd.skillImageIndex);

				// Places the overlay one pixel up and left of the slot's on-screen rectangle.
				if (gameTransImgForSkill[i] != null)
					gameTransImgForSkill[i].setPos(
							skillList[i].getDirtyRect()[0] - 1,
							skillList[i].getDirtyRect()[1] - 1);
			}
		}
		this.touchDirty();
		updateUi();
	}

	private void updateUi()
	{
		this.touchDirty();
		SkillScreenData ssd = aSkillData[getSelIndex];
		this.skillDesc.clean();
		if (ssd != null)
		{
			skillPointList[getSelIndex]
					.setText(String.valueOf(ssd.skillCurLevel));

			AdvancedString ad = skillDescription[getSelIndex];
			if (ad != null)
			{
				// The page height is capped at the largest multiple of the small font height
				// within 150. With a 200-pixel text and a 16-pixel font, the cap is 9 × 16 = 144,
				// and maxPage is 200 / 144 + 1 = 2. Each refresh resets the view to page 1.
				pageHeight = ad.getHeight() < 150 ?
						ad.getHeight() :
						(150 / Const.fontSmall.getHeight())
								* Const.fontSmall.getHeight();
				maxPage = ad.getHeight() / pageHeight
						+ (ad.getHeight() % pageHeight == 0 ? 0 : 1);
				currentPage = 0;
				pageDigit.setText((currentPage + 1) + "/" + maxPage);
				this.skillDesc.addString(skillDescription[getSelIndex]);
			}
			else
			{
				pageDigit.setText("");
			}

		}
		else
		{
			// Empty slots get a placeholder description. It uses a 250-pixel cap instead of 150.
			skillDescription[getSelIndex] = AdvancedString
					.createAdvancedString("此处无技能", 170);
			pageHeight = skillDescription[getSelIndex].getHeight() < 250 ?
					skillDescription[getSelIndex].getHeight() :
					(250 / Const.fontSmall.getHeight())
							* Const.fontSmall.getHeight();
			maxPage = skillDescription[getSelIndex].getHeight() / pageHeight
					+ (skillDescription[getSelIndex].getHeight() % pageHeight == 0 ?
							0 :
							1);
			currentPage = 0;
			pageDigit.setText((currentPage + 1) + "/" + maxPage);
			this.skillDesc.addString(skillDescription[getSelIndex]);
		}
	}

	public void disactiveSettingGrid()
	{
		this.disactiveCtrl(UID_STATIC58);
		this.disactiveCtrl(UID_STATIC85);
		this.disactiveCtrl(UID_GRID57);

		this.touchDirty();
	}

	public void disactiveMidList()
	{
		this.disactiveCtrl(UID_STRINGLIST29);
	}

	public void notifyEvent(byte eventType, ItemBase obj)
	{

		if (eventType == 7)
		{
			// A tap on control 10131 goes through keyPressed(18), which opens the confirm box for
			// opening a skill slot.
			if (obj.getID() == 10131)
			{
				keyPressed(18);
			}
			if (obj.getID() == 10365)
			{

				CtrlManager.getInstance()
						.openFile(-1);

			}
		}
		//--------------对话框回馈消息
		if (CtrlManager.isMyConfirmEvent(eventType))
		{
			byte e = CtrlManager.makeMyConfirmEvent(eventType);
			switch (e)
			{
			// Only a "yes" answer to opening a slot sends a request. The reply is expected as
			// packet 4632, which handle uses to reveal the slot.
			case CONFIRM_OPEN_SKILL_SLOT:
				RequestMaker.sendRequestOpenSkillSlot((byte) companion.id);
				CtrlManager.startLoading("",
						new short[] { 4607, 4632 });
				break;

			}
		}

		if (eventType == 18)
		{
			int oid = obj.getID();
			// one of the skill slot image boxes was selected
			if ((UID_IMAGEBOX74 <= oid
					&& oid < UID_IMAGEBOX74 + MAX_SKILL_NUM))
			{
				// The control id converts straight to a slot index because the slot boxes use
				// consecutive ids.
				getSelIndex = oid - UID_IMAGEBOX74;
				// Details are fetched only for a filled slot with no cached description. Otherwise
				// updateUi shows the cached text or the placeholder.
				if (this.aSkillData[getSelIndex] != null
						&& this.skillDescription[getSelIndex] == null)
				{
					int skillID = aSkillData[getSelIndex].skillID;
					RequestMaker.sendPetSkillDetal(MyCanvas.player.id,
							(byte) companion.id, (short) skillID);
					CtrlManager.startLoading(null,
							new short[] { 4636, 2219 });

					setCtrlFocus(skillList[getSelIndex]);
				}
				updateUi();
			}

		}
		else if (eventType == 1)
		{
			keyPressed(18);
		}
	}

	public void keyPressed(int clickKey)
	{
		if (clickKey == 18)
		{
			CtrlManager.openConfirmPopUpBox(this,
					"开启技能栏",
					"开启技能栏将消耗技能扩展石，是否开启？",
					CtrlManager.makeMyConfirmEvent(CONFIRM_OPEN_SKILL_SLOT),
					CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
		}
		// Key 19 first closes whichever popup list or grid is open and returns focus to the
		// selected slot. It leaves the window through openFile(-1) only when neither is visible.
		if (clickKey == 19)
		{
			if (midList.isVisible())
			{
				this.disactiveMidList();
				setCtrlFocus(skillList[getSelIndex]);
			}
			else if (settingGrid.isVisible())
			{
				this.disactiveSettingGrid();
				setCtrlFocus(skillList[getSelIndex]);
			}
			else
				CtrlManager.getInstance().openFile(-1);

		}
	}

	private void setupNavigation()
	{
		// 设定导航关系
		for (int i = 0; i < CompanionSkillScreen.MAX_SKILL_NUM; i++)
		{
			ItemBase ib = getCtrl(i + UID_IMAGEBOX74);
			ib.upID = i + UID_IMAGEBOX74 - 1;
			// Each slot links up to the previous id and down to the next id. Utils.sClampIntLoop
			// bounds each link to the range from the first to the last slot id.
			ib.upID = Utils.sClampIntLoop(UID_IMAGEBOX74,
					ib.upID,
					UID_IMAGEBOX74 + MAX_SKILL_NUM - 1);
			ib.downID = i + UID_IMAGEBOX74 + 1;
			ib.downID = Utils.sClampIntLoop(UID_IMAGEBOX74,
					ib.downID,
					UID_IMAGEBOX74 + MAX_SKILL_NUM - 1);
		}
	}

	private int processTouch(int nKeyx, int nKeyy)
	{
		int key = 0;
		{
			// A tap counts only if it lies below the description box and above the bottom of image
			// box 28. Taps outside that band return 0.
			if (nKeyy != -1
					&& nKeyy < (getCtrl(UID_IMAGEBOX28).py + getCtrl(UID_IMAGEBOX28).height)
					&& nKeyy > getCtrl(UID_TEXTEX27).py
							+ getCtrl(UID_TEXTEX27).height)

			{
				// Taps left of the page digit give key 15. Taps past its right edge minus 23
				// pixels give key 16. Taps in between give 0.
				if (nKeyx < getCtrl(UID_DIGIT137).px)
				{
					key = 15;
				}
				else if (nKeyx > getCtrl(UID_DIGIT137).px
						+ getCtrl(UID_DIGIT137).width - 23)
				{
					key = 16;
				}
			}
		}
		return key;

	}

	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime)
	{
		// Taps are translated only when no key code was already supplied this frame.
		if (clickKey == 0
				&& Utils.isPointerPressed(nKeyx, nKeyy))
		{
			int x = Utils.getPointerX(nKeyx);
			int y = Utils.getPointerY(nKeyy);
			clickKey = processTouch(x, y);
			if (clickKey == 19)
			{
				nKeyx = -1;
				nKeyy = -1;
			}
		}

		super.update(key, clickKey, nKeyx, nKeyy, fxTime);
	}

	/**
	 * Stays null until setCompanion is called. The packet and event handlers dereference it.
	 */
	Companion companion = null;

	public void setCompanion(Companion companion)
	{
		this.companion = companion;
	}

	int helpTimer = 0;
	boolean showHelp = true;

}
