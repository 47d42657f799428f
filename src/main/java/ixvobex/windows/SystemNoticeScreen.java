/*
 * Lists system notice titles and shows the text of the selected notice one page at a time. Packet
 * 2105 delivers the titles, which are inserted by ID and stored in titleDB. Selecting a title
 * either shows text already in textDB or requests it by ID and waits for packet 2107. That packet
 * caches the laid-out text, selects its title and recomputes the paging through updateUi. draw
 * clips the text to one page, and codes 15 and 16, from keys or from taps near the page controls,
 * move between pages. Code 19 leaves the screen, first prompting accounts whose name starts with
 * "yk" to change it.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;

public class SystemNoticeScreen extends ScreenBase {

	public final int UID_CUSTOMSCREEN1 = 3600;

	public final int UID_TEXTEX5 = 3604;

	public final int UID_STRINGLIST19 = 3608;

	private StringList titleList;

	private TextEx noticeContent;

	private Digit pageDigit;

	/**
	 * Maps a title string to its laid-out notice text, while titleDB maps a title to its notice
	 * ID; because both are keyed by title, notices with equal titles share one entry.
	 */
	private Hashtable textDB = new Hashtable();

	private Hashtable titleDB = new Hashtable();

	private int currentPage = 0;

	private int maxPage = 1;
	
	/** 每一页的高度 */
	private int pageHeight = 0;
	
	/**
	 * Set when the first notice text arrives; until then drawing, page keys and title selection do
	 * nothing.
	 */
	private boolean noticeInited = false;

	private static final byte CONFIRM_CHANGE_NAME_PASSWORD = 1;

	/**
	 * The text is centred horizontally and clipped to one page height. It is drawn shifted up by
	 * currentPage × pageHeight, so with pageHeight 120 the second page draws at y − 120 and its
	 * lines fall inside the clip.
	 */
	public void draw(Graphics g) {
		super.draw(g);
		if (noticeInited) {
			AdvancedString ad = (AdvancedString) textDB.get(titleList
					.getSelString());
			int x = noticeContent.px;
			int y = noticeContent.py;
			if (ad != null) {
				g.setClip((Const.UI_RES_SCREEN_WIDTH - ad.getWidth()) / 2, y,
						width, pageHeight);
				ad.draw(g, (Const.UI_RES_SCREEN_WIDTH - ad.getWidth()) / 2, y
						- currentPage * pageHeight,
						14667442, -1);
				g.resetClip();
			} else {
				Utils.drawStringWithBorder(g, "", x, y, Const.fontSmall,
						3287072, 14667442, 0);
			}
		}
	}

	public void keyPressed(int clickKey) {
		if (noticeInited) {
			if (clickKey == 15) {
				flipPage(true);
			} else if (clickKey == 16) {
				flipPage(false);
			} else if (clickKey == 19) {
				// 游客账号时提示更改账号
				RecordManager rm = RecordManager.getInstance("SK2010JKL");
				RecordData rd = rm.getRecord();
				if(rd.accountName.startsWith("yk")) {
					CtrlManager.getInstance().openConfirmPopUpBox(
							SystemNoticeScreen.this,
							"帐号重要提示！",
							"您选择的是快速体验，未更改系统自动生成的游客账号。"
							+ "长达1周未登陆，服务器有权处理注销该自动分配的角色及数据，建议你立即更改。",
							CtrlManager.makeMyConfirmEvent(CONFIRM_CHANGE_NAME_PASSWORD),
							"更改", "以后再说", -1, 0,
							2);
				}
				// Runs whether or not the prompt was shown, so the screen always goes back and the
				// canvas drops its reference to it.
				CtrlManager.getInstance().showScreenBack2();
				MyCanvas.getInstance().sns = null;
			}
		}
	}

	/**
	 * Event 7 on control 10132 behaves like key 19. A selection event (17 or 1) shows cached text
	 * at once; otherwise it sends the title's ID and waits for header 2107.
	 */
	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 7
				&& obj.getID() == 10132) {
			keyPressed(19);
		}
		if (noticeInited) {
			if (eventType == 17
					|| eventType == 1) {
				if (textDB.get(titleList.getSelString()) != null) {
					updateUi();
				} else {
					Integer titleId = (Integer) titleDB.get(titleList
							.getSelString());
					RequestMaker.sendClickNotice(MyCanvas.player.id, titleId);
					CtrlManager.startLoading(null,
							(short) 2107);
				}
			} else if (CtrlManager.isMyConfirmEvent(eventType)) {
				CtrlManager.makeMyConfirmEvent(eventType);
			}
		}
	}

	public boolean onInit() {
		((TextEx) getCtrl(3604)).clean();
		((StringList) getCtrl(3608)).clean();
		useDirtyRect = true;

		pageDigit = (Digit) getCtrl(10119);
		pageDigit.setText(new StringBuilder(String.valueOf(currentPage + 1))
				.append("/").append(maxPage).toString());

		titleList = (StringList) getCtrl(3608);
		titleList.clean();
		titleList.setbMove(true);
		titleList.setPerfectHeight4NpcCmdList(3);
		titleList.txtFocusColor = 5456437;
		titleList.txtBorderColor = 13874548;

		noticeContent = (TextEx) getCtrl(3604);
		noticeContent.hide();
		title = "系统公告";
		if (MyCanvas.gscript == null || MyCanvas.gscript.isOver()) {
			((Static) getCtrl(99999)).hide();
		}
		return super.onInit();
	}

	/**
	 * Left moves back one page; the result is passed through Utils.sClampIntLoop with bounds 0 and
	 * maxPage − 1, and the page counter is refreshed.
	 */
	private void flipPage(boolean left) {
		currentPage += left ? -1 : 1;
		currentPage = Utils.sClampIntLoop(0, currentPage, maxPage - 1);
		pageDigit.setText(new StringBuilder(String.valueOf(currentPage + 1))
				.append("/").append(maxPage).toString());
		touchDirty();
	}

	/**
	 * Only taps inside the vertical span of control 10117 count. Left of 10118's x plus twice its
	 * width gives 15 (previous page), right of 10117's x minus its width gives 16, and anything
	 * else gives 0.
	 */
	private int processTouch(int nKeyx, int nKeyy) {
		if (nKeyy != -1) {
			if (nKeyy < (getCtrl(10117).py + getCtrl(10117).height)
					&& nKeyy > (getCtrl(10117).py)) {
				if (nKeyx < getCtrl(10118).px + getCtrl(10118).width * 2) {
					return 15;
				} else if (nKeyx > getCtrl(10117).px - getCtrl(10117).width) {
					// 向后翻页
					return 16;
				}
			}
		}
		return 0;
	}

	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		// A tap's translated code replaces clickKey only when no key code came in and the pointer
		// is pressed.
		super.update(key, clickKey == 0
				&& Utils.isPointerPressed(nKeyx, nKeyy) ? processTouch(Utils
				.getPointerX(nKeyx), Utils.getPointerY(nKeyy)) : clickKey,
				nKeyx, nKeyy, fxTime);
	}

	public boolean handle(Packet p) {
		int header = p.getHeader();
		switch (header) {
		case 2105:
			// IDs and titles are inserted at the same index, so the two stay aligned. A position
			// of -1 appends. Otherwise, with tempCount 2 and position 0, slots 1 and 0 shift to 2
			// and 1 before the new ID goes into slot 0.
			byte numNotice = p.readByte();
			int[] temptaskID = new int[numNotice];
			// 按id排序插入公告标题
			int tempCount = 0;
			int h, i, titleId, tempIntID;
			String titleStr, content;
			Vector tempVectorStr = new Vector();
			for (i = 0; i < numNotice; i++) {
				titleId = p.readInt();
				titleStr = p.readString();
				tempIntID = Utils.checkInsertPosition(tempCount, titleId,
						temptaskID);

				if (tempIntID != -1) {
					for (h = tempCount - 1; h >= tempIntID; h--) {
						temptaskID[h + 1] = temptaskID[h];
					}
					temptaskID[tempIntID] = titleId;

					tempVectorStr.insertElementAt(titleStr, tempIntID);
				} else {
					temptaskID[tempCount] = titleId;
					tempVectorStr.addElement(titleStr);
				}
				tempCount++;
			}

			for (i = 0; i < numNotice; i++) {
				titleDB.put(tempVectorStr.elementAt(i), new Integer(
						temptaskID[i]));
				titleList.addString((String) tempVectorStr.elementAt(i));
			}
			touchDirty();
			break;
		case 2107:
			titleStr = p.readString();
			content = p.readString();
			// The content is laid out to a width derived from the content control, cached under
			// its title, and its title is selected before paging is recomputed.
			int pw = Utils
					.computePerfectStringWidth(noticeContent.width);
			AdvancedString as = AdvancedString.createAdvancedString(content,
					pw);
			textDB.put(titleStr, as);
			titleList.searchString(titleStr);
			updateUi();
			noticeInited = true;
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * pageHeight is the whole text height if it fits; otherwise it is the content height rounded
	 * down to whole small-font lines. maxPage is the ceiling of text height over pageHeight: with
	 * a height of 100 and 16-pixel lines, pageHeight is 96, and 200 pixels of text give 2 pages
	 * plus a remainder of 8, so 3 pages.
	 */
	private void updateUi() {
		AdvancedString ad = (AdvancedString) textDB.get(titleList
				.getSelString());
		if (ad != null) {
			int h = noticeContent.height;
			this.pageHeight = ad.getHeight() < h ? ad.getHeight() : (h
					/ Const.fontSmall.getHeight() * Const.fontSmall.getHeight());
			maxPage = ad.getHeight() / pageHeight
					+ (ad.getHeight() % pageHeight == 0 ? 0 : 1);
			currentPage = 0;
			pageDigit.setText(new StringBuilder(String.valueOf(currentPage + 1))
					.append("/").append(maxPage).toString());
		} else {
			maxPage = 1;
			currentPage = 0;
			pageDigit.setText(new StringBuilder(String.valueOf(currentPage + 1))
					.append("/").append(maxPage).toString());
		}
		touchDirty();
	}

	/**
	 * True until at least one title has arrived.
	 */
	public boolean isEmpty() {
		return !titleDB.keys().hasMoreElements();
	}

}
