/*
 * Shows a companion's skill slots and lets the player forget the selected skill. Once setCompanion
 * has fixed the companion, handle fills aSkillData from a 2822 packet. resetSkillScreen then draws
 * icons and levels, and updateUi shows the selected slot's description, which is fetched lazily
 * through RequestMaker and cached in skillDescription when a 4636 reply arrives. notifyEvent and
 * keyPressed turn a slot tap into a new getSelIndex, and turn the forget button into a confirm box
 * whose accept sends the clear request; a matching 4634 reply then empties that slot. The selected
 * index is the shared state that ties every handler to one slot.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameTransImageInstance;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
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

public class CompanionSkillForgetScreen extends ScreenBase {
	private final static byte CONFIRM_OPEN_SKILL_SLOT = 1;
	private final static byte CONFIRM_CANCEL = 2;
	/**
	 * There are eight slot controls: ids 10 to 17 for icons and 30 to 37 for level digits. Each is
	 * addressed by adding a slot index to the first id of its range.
	 */
	private final static int MAX_SKILL_NUM = 8;
	private final static int MAX_SKILL_LEVEL = 4;

	public GameTransImageInstance[] gameTransImgForSkill;
	private TextEx skillDesc;
 
	private ImageBox[] skillList = new ImageBox[MAX_SKILL_NUM];
	private Digit[] skillPointList = new Digit[MAX_SKILL_NUM];
	private Grid petIcon;
	private Static PetName;
	private Digit pageDigit;
	/**
	 * Index 0..7 of the selected slot, taken from the tapped control's id; every packet reply and
	 * the confirm action act on this slot only.
	 */
	private int getSelIndex = 0;
	private int currentPage = 0;
	private int maxPage = 1;
	private int pageHeight = 0;

	/**
	 * One entry per slot; null marks an empty slot, which updateUi shows with a no-skill message
	 * and the forget action refuses.
	 */
	public SkillScreenData[] aSkillData = new SkillScreenData[MAX_SKILL_NUM];
	/**
	 * Per-slot description cache; a non-null entry stops a repeat detail request when the slot is
	 * selected again.
	 */
	public AdvancedString[] skillDescription = new AdvancedString[9];

	private Grid settingGrid;
	private StringList midList;

	public boolean isSkillDataNull() { return aSkillData != null; }

	private boolean visible;

	/**
	 * creating Member&Component
	 */
	public final int UID_CUSTOMSCREEN1 = 1800;
	public final int UID_IMAGEBOX16 = 10183;
	public final int UID_IMAGEBOX17 = 10184;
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
	 * Controls must be fetched before setupNavigation and the slot loop, which look them up by id.
	 * Each slot starts with no sprite and imgIndex -1, so nothing is drawn until packet data
	 * arrives.
	 */
	public boolean onInit() {
		midList = (StringList) getCtrl(UID_STRINGLIST29);
		settingGrid = (Grid) getCtrl(UID_GRID57);
		settingGrid.setQuickKey(true);
		setupNavigation();
		petIcon = (Grid) getCtrl(UID_GRID73);
		petIcon.hide();
		PetName = (Static) getCtrl(UID_STATIC74);
		pageDigit = (Digit) getCtrl(UID_DIGIT137);
		// With currentPage 0 and maxPage 1 this shows "1/1" until a description sets real paging.
		pageDigit.setText((currentPage + 1) + "/" + maxPage);

		for (int i = 0; i < MAX_SKILL_NUM; i++) {
			skillList[i] = (ImageBox) getCtrl(UID_IMAGEBOX74 + i);
			skillList[i].setMode(262144);
			skillList[i].setVisible(true);
			skillList[i].width = 60;
			skillList[i].height = 60;
			skillList[i].imgIndex = -1;
			skillList[i].sprite = null;
			skillPointList[i] = (Digit) getCtrl(UID_DIGIT61 + i);
		}

		skillDesc = (TextEx) getCtrl(UID_TEXTEX27);
		leftSoftKeyImageIndex = 20;

		GameImage frontImage = GameImage
				.createScreenGameImageFalse("uires/on_aniu_54_00");
		// 遗忘按钮
		((Button) getCtrl(10131)).pTxtImg = frontImage;

		return super.onInit();
	}

	Companion companion = null;

	/**
	 * Must be called before any packet or confirm event arrives, since handle and notifyEvent read
	 * companion.id.
	 */
	public void setCompanion(Companion companion) {
		this.companion = companion;
	}

	public boolean handle(Packet pkt) {
		switch (pkt.getHeader()) {
		case 2822: {			
			byte companionid = pkt.readByte();
			// A reply for another companion is consumed (returns true) but changes nothing.
			if (companion.id != companionid) {					
				return true;
			}
			String strSuitId = Utils.fillZero2(companion.suiteId, 2);
			String sprite = "monster/mon" + strSuitId;

			int xx = 225;
			int yy = 172;
			ASpriteInstance petAnim = ASpriteInstance.createScreenASpriteInstance(sprite, 0, 0);
			petAnim.setPosition(xx, yy);
			Utils.println("x:" + xx + " y:" + yy);
			insertASpriteInstance(petAnim);

			String petName = companion.name;
			PetName.setText(petName);

			// The slot count bounds the icons shown; the skill count is how many skill records
			// follow, and those records fill slots in order from 0.
			byte curSlotNum = pkt.readByte();
			byte curSkillNum = pkt.readByte();
			// Ten null entries; resetSkillScreen moves an overlay only for non-null ones.
			gameTransImgForSkill = new GameTransImageInstance[MAX_SKILL_NUM + 2];
			if (curSkillNum != 0) {
				int i;
				for (i = 0; i < curSlotNum; i++) {
					if (i < curSkillNum) {
						short skillId = pkt.readShort();

						byte skillLevel = pkt.readByte();
						// The exp byte must still be read so the stream stays aligned with the
						// icon id and name that follow.
						byte skillTotalExp = pkt.readByte();
						short skillIconId = pkt.readShort();
						String skillName = pkt.readString();
						aSkillData[i] = new SkillScreenData();
						aSkillData[i].skillID = skillId;
						aSkillData[i].skillCurLevel = skillLevel;
						aSkillData[i].skillName = skillName;
						aSkillData[i].skillImageIndex = skillIconId;
					} else if (i >= curSkillNum) {
						// Slots past the last skill but within the slot count get icon 27.
						skillList[i].setSkillIcon(27);
					}
				}
				// Slots beyond the slot count are hidden, e.g. slots 5 to 7 when curSlotNum is 5.
				for (int j = curSlotNum; j < MAX_SKILL_NUM; j++) {
					getCtrl(UID_IMAGEBOX74 + j).setVisible(false);
				}
				// Only the selected slot's description is requested here; other slots fetch theirs
				// when tapped.
				RequestMaker.sendPetSkillDetal(MyCanvas.player.id, (byte) companion.id,
						(short)aSkillData[getSelIndex].skillID);
				CtrlManager.startLoading(null, new short[]{4636, 2219});
			} else {
				for (int i = 0; i < curSlotNum; i++) {
					skillList[i].setSkillIcon(27);
				}
				for (int j = curSlotNum; j < MAX_SKILL_NUM; j++) {
					getCtrl(UID_IMAGEBOX74 + j).setVisible(false);
				}
			}
			resetSkillScreen();
			break;
		}
		case 4634: {
			byte companionId = pkt.readByte();
			short skillid = pkt.readShort();			
			// The slot is cleared only if both the companion and the skill still match the
			// selection, so a reply for a different skill leaves the screen untouched.
			if (companion.id == companionId &&
					aSkillData[getSelIndex].skillID == skillid) {
				aSkillData[getSelIndex] = null;
				skillList[getSelIndex].setSkillIcon(27);
			}
			resetSkillScreen();
			break;
		}
		case 4636: {
			short CompanionSkillId = pkt.readShort();
			// A description for a skill that is no longer selected is dropped; a kept one is
			// wrapped at width 170.
			if (aSkillData[getSelIndex].skillID == CompanionSkillId) {
				String CompanionSkillDetail = pkt.readString();
				skillDescription[getSelIndex] = AdvancedString.createAdvancedString(
						CompanionSkillDetail, 170);
			}
			updateUi();
			break;
		}
		default:
			return false;
		}
		return true;
	}

	/**
	 * Redraws every filled slot; empty slots keep whatever icon handle gave them.
	 */
	public void resetSkillScreen() {		
		int size = aSkillData.length;
		for (int i = 0; i < size; i++) {
			SkillScreenData ssd = aSkillData[i];
			if (ssd != null) {
				skillPointList[i].setText(String.valueOf(ssd.skillCurLevel));

				ASprite asprite = ASprite.createScreenSprite("item/jinengtubiao",
						1);
				int iconIndex;
				// Icon ids past the end of the icon sheet fall back to 0: with 12 modules, id 15
				// shows module 0 while id 11 shows module 11.
				if (ssd.skillImageIndex >= asprite.getModulesCount())
					iconIndex = 0;
				else
					iconIndex = ssd.skillImageIndex;
				skillList[i].setSkillIcon(iconIndex);
				if (gameTransImgForSkill[i] != null)
					gameTransImgForSkill[i].setPos(skillList[i].getDirtyRect()[0] - 1,
							skillList[i].getDirtyRect()[1] - 1);

			}
		}

		updateUi();

	}

	/**
	 * Rebuilds the description panel for the selected slot, recomputes paging and resets to page
	 * 1.
	 */
	private void updateUi() {
		touchDirty();
		SkillScreenData ssd = aSkillData[getSelIndex];
		skillDesc.clean();
		if (ssd == null) {
			skillDescription[getSelIndex] = AdvancedString.createAdvancedString("此处无技能", 170);
			skillDesc.addString(skillDescription[getSelIndex]);
		} else {
			skillPointList[getSelIndex].setText(String.valueOf(ssd.skillCurLevel));

			AdvancedString ad = skillDescription[getSelIndex];
			if (ad != null) {
				// Short text is one page of its own height; longer text uses 250 cut down to whole
				// lines. With a 16-pixel font, 250/16*16 = 240, so a 500-pixel text gives 500/240
				// = 2 pages plus 1 for the remainder, 3 pages in all.
				pageHeight = ad.getHeight() < 250 ? ad.getHeight() : 250
						/ Const.fontSmall.getHeight()
						* Const.fontSmall.getHeight();
				maxPage = ad.getHeight() / pageHeight
						+ (ad.getHeight() % pageHeight == 0 ? 0 : 1);
				currentPage = 0;
				pageDigit.setText((currentPage + 1) + "/" + maxPage);

				skillDesc.addString(skillDescription[getSelIndex]);
	
			} else {
				// A filled slot whose description has not arrived yet shows no page count.
				pageDigit.setText("");
			}

		}

	}

	public void disactiveSettingGrid() {
		disactiveCtrl(UID_STATIC58);
		disactiveCtrl(UID_STATIC85);
		disactiveCtrl(UID_GRID57);
		touchDirty();
	}

	public void disactiveMidList() {
		disactiveCtrl(UID_STRINGLIST29);
	}

	/**
	 * Button 10131 and eventType 1 both open the forget confirm through keyPressed(18). Confirm
	 * results are decoded with CtrlManager.makeMyConfirmEvent.
	 */
	public void notifyEvent(byte eventType, ItemBase item) {
		if (eventType == 7) {
			if (item.getID() == 10131) {
				keyPressed(18);
			}
			if (item.getID() == 10365) {
				CtrlManager.getInstance().openFile(-1);
			}
		}
		if (CtrlManager.isMyConfirmEvent(eventType)) {
			byte confirmEvent = CtrlManager.makeMyConfirmEvent(eventType);
			switch (confirmEvent) {
			// Accepting sends the clear request and waits for the 4634 reply handled in handle; an
			// empty slot gets a popup instead.
			case CONFIRM_OPEN_SKILL_SLOT: {
				if(aSkillData[getSelIndex] != null) {
					RequestMaker.sendRequestClearSkill((byte) companion.id,(short)aSkillData[getSelIndex].skillID);
					CtrlManager.startLoading("", new short[]{4607, 4634});
				} else {
					CtrlManager.openWaittingPopUpBox("此处无技能");
				}
				break;
			}
			default:
				;
			}
		}
		if (eventType == 18) {
			int oid = item.getID();
			// Only ids 10 to 17 are slots; for example, id 13 selects slot 3.
			if (UID_IMAGEBOX74 <= oid && oid < UID_IMAGEBOX74 + MAX_SKILL_NUM) {
				getSelIndex = oid - UID_IMAGEBOX74;
				updateUi();
				// The description is fetched once per slot; later taps reuse the cache.
				if (aSkillData[getSelIndex] != null 
						&& skillDescription[getSelIndex] == null) {
					int skillID = aSkillData[getSelIndex].skillID;
					RequestMaker.sendPetSkillDetal(MyCanvas.player.id,
							(byte) companion.id, (short) skillID);
					CtrlManager.startLoading(null, new short[]{4636, 2219});
					setCtrlFocus(skillList[getSelIndex]);
				}

			}
		} else if (eventType == 1) {
			// 弹出遗忘技能确认框
			keyPressed(18);
		}
	}

	/**
	 * Key 18 opens the confirm box, whose results come back through notifyEvent. Key 19 first
	 * closes an open list or grid and returns focus to the selected slot; only when neither is
	 * open does it call openFile(-1).
	 */
	public void keyPressed(int clickKey) {
		if (clickKey == 18) {
			CtrlManager.openConfirmPopUpBox(this, "遗忘技能",
					"遗忘技能，将消耗技能遗忘果，是否遗忘？",
					CtrlManager.makeMyConfirmEvent(CONFIRM_OPEN_SKILL_SLOT),
					CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
		}
		if (clickKey == 19) {
			if (midList.isVisible()) {
				disactiveMidList();
				setCtrlFocus(skillList[getSelIndex]);
			} else if (settingGrid.isVisible()) {
				disactiveSettingGrid();
				setCtrlFocus(skillList[getSelIndex]);
			} else {
				CtrlManager.getInstance().openFile(-1);
			}
		}
	}

	/**
	 * Each slot's up and down ids are its neighbours, passed to Utils.sClampIntLoop with bounds 10
	 * and 17, which span exactly the eight slot ids.
	 */
	private void setupNavigation() {
		for (int i = 0; i < MAX_SKILL_NUM; i++) {
			ItemBase ib = getCtrl(UID_IMAGEBOX74 + i);
			ib.upID = UID_IMAGEBOX74 + i - 1;
			ib.upID = Utils.sClampIntLoop(UID_IMAGEBOX74, ib.upID,
					UID_IMAGEBOX58);
			ib.downID = UID_IMAGEBOX74 + i + 1;
			ib.downID = Utils.sClampIntLoop(UID_IMAGEBOX74, ib.downID,
					UID_IMAGEBOX58);
		}
	}

	/**
	 * Only taps in the band between the description's bottom and the exit control's bottom count.
	 * There a tap left of the page digit gives 15, a tap right of a point 23 pixels inside its
	 * right edge gives 16, and anything else, or nKeyy -1, gives 0.
	 */
	private int processTouch(int nKeyx, int nKeyy) {
		int clickKey = 0;
		if (nKeyy != -1) {
			ItemBase exitBtn = getCtrl(UID_IMAGEBOX28);
			if (nKeyy < exitBtn.py + exitBtn.height
					&& nKeyy > skillDesc.py + skillDesc.height)
			{
				ItemBase digit = getCtrl(UID_DIGIT137);
				// 页码左侧/右侧的点击
				if (nKeyx < digit.px) {
					clickKey = 15;
				} else if (nKeyx > digit.px + digit.width - 23) {
					clickKey = 16;
				}
			}
		}
		return clickKey;

	}

	/**
	 * Touch is turned into a click key only when no click key was given; the result is passed on
	 * to the base update.
	 */
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {

		if (clickKey == 0
				&& Utils.isPointerPressed(nKeyx, nKeyy)) {
			clickKey = processTouch(Utils.getPointerX(nKeyx), Utils
					.getPointerY(nKeyy));
			if (clickKey == 19) {
				nKeyx = -1;
				nKeyy = -1;
			}
		}
		super.update(key, clickKey, nKeyx, nKeyy, fxTime);

	}

}
