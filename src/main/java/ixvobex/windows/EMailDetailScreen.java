/*
 * Shows one mail's details, lets the player reply, save, delete or take its attachment, and
 * follows the server's answers. onInit creates an EmailDetailModel and registers this screen as
 * its observer. Packets reach that model through handle, and the model calls update. update reads
 * mailInfoState to reload the fields, leave the screen, or refresh the previous EMailScreen list.
 * User actions come in through notifyEvent, either from buttons or from a pop-up menu built by
 * activeMenuString, and each one sends a request through RequestMaker and starts a loading
 * indicator.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.model.EmailDetailModel;
import ixvobex.model.MailModel;

public class EMailDetailScreen extends ScreenBase {
	/**
	 * The IDs are chained, so each one depends on those above it. For example, UID_IMAGEBOX94 =
	 * 2900+1+1+2 = 2904 and UID_IMAGEBOX95 = 2906.
	 */
	public final int UID_CUSTOMSCREEN90 = 2900;
	public final int UID_STATIC91 = UID_CUSTOMSCREEN90 + 1;
	public final int UID_IMAGEBOX92 = UID_STATIC91 + 1;
	public final int UID_IMAGEBOX94 = UID_IMAGEBOX92 + 2;
	public final int UID_IMAGEBOX93 = UID_IMAGEBOX94 + 1;
	public final int UID_IMAGEBOX95 = UID_IMAGEBOX94 + 2;
	public final int UID_SCROLLTEXTEX96 = UID_IMAGEBOX95 + 13;
	public final int UID_TEXTEX97 = UID_SCROLLTEXTEX96 + 7481;
	public final int UID_IMAGEBOX98 = UID_IMAGEBOX92 + 1;
	public final int UID_STATIC99 = UID_IMAGEBOX95 + 1;
	public final int UID_STATIC101 = UID_STATIC99 + 4;
	public final int UID_STATIC102 = UID_STATIC101 + 2;
	public final int UID_STATIC104 = UID_IMAGEBOX95 + 3;
	/**
	 * UID_STATIC104 is 2906+3 = 2909, so this grid ID is 2916, the attachment-grid ID that
	 * notifyEvent tests as a literal.
	 */
	public final int UID_GRID105 = UID_STATIC104 + 7;
	public final int UID_IMAGEBOX106 = UID_GRID105 - 2;
	/**
	 * 2904+4 = 2908, followed by 2910 and 2912. loadDetailScreen fills these with the sender,
	 * expiry date and send date.
	 */
	public final int UID_STATIC108 = UID_IMAGEBOX94 + 4;
	public final int UID_STATIC109 = UID_STATIC108 + 2;
	public final int UID_STATIC110 = UID_STATIC109 + 2;
	/**
	 * 2919-1 = 2918, the same ID that onInit and activeMenuString use as a literal for menuString.
	 */
	public final int UID_STRINGLIST111 = UID_SCROLLTEXTEX96 - 1;
	public final int UID_DIGIT43 = 2915;

	private ImageBox readIcon;
	private Static title;
	private TextEx aTextEx;
	private Grid aGrid;
	private Digit aDigit;
	private GameItem aItem;
	private ScrollTextEx aScrollTextEx;
	private StringList menuString;
	/**
	 * Created anew in each onInit. Its mailInfoState decides which branch of update runs.
	 */
	private EmailDetailModel aEmailDetailModel;
	/**
	 * Stays null until setEMailTitle is called, so update checks it before use.
	 */
	private MailModel aMailModel;

	public EMailDetailScreen() {
	}

	public boolean onInit() {
		((Digit) getCtrl(UID_DIGIT43)).setText("");
		((Static) getCtrl(UID_STATIC108)).setText("");
		((Static) getCtrl(UID_STATIC109)).setText("");
		((Static) getCtrl(UID_STATIC110)).setText("");
		((TextEx) getCtrl(10400)).clean();
		// touchDirty at the end of notifyEvent relies on dirty-rect redraw being on.
		useDirtyRect = true;
		aEmailDetailModel = new EmailDetailModel();
		aEmailDetailModel.addObserver(this, false);

		this.readIcon = (ImageBox) getCtrl(10160);
		this.title = (Static) getCtrl(UID_STATIC91);
		this.title.setText("");
		aScrollTextEx = (ScrollTextEx) getCtrl(UID_SCROLLTEXTEX96);
		aDigit = (Digit) getCtrl(UID_DIGIT43);
		aDigit.setText("");
		aGrid = (Grid) getCtrl(UID_GRID105);
		aGrid.setDrawPopBox(true);
		aTextEx = (TextEx) getCtrl(10400);
		aTextEx.clean();
		menuString = (StringList) this.getCtrl(2918);
		// Raised above the other controls so the pop-up menu draws over them.
		this.moveToTop(menuString);
		aScrollTextEx.txtBorderColor = 0xeadbc0;
		aScrollTextEx.addText("每封邮件有效期14天，保存邮件可以避免被系统自动删除。但仍会占用一封邮件容量.", -1);
		return super.onInit();
	}

	/**
	 * Builds the menu from the model's flags. The reply item appears only for non-system mail,
	 * save only for unsaved mail, and fetch only when there is money or an item. Delete is always
	 * added. For example, a saved system mail with no attachment gives a one-item menu whose
	 * height is LINEHEIGHT*1 plus the border.
	 */
	private void activeMenuString() {
		Vector aVector = new Vector();
		if (!this.aEmailDetailModel.isSys) {
			aVector.addElement("回复");
		}
		if (!this.aEmailDetailModel.isStore) {
			aVector.addElement("保存邮件");
		}
		if (this.aEmailDetailModel.money > 0 || aEmailDetailModel.aItem != null) {
			aVector.addElement("提取附件");
		}
		aVector.addElement("删除邮件");
		String[] menu = new String[aVector.size()];
		String str;
		for (int i = 0; i < menu.length; i++) {
			str = (String) aVector.elementAt(i);
			menu[i] = str;
		}
		// Width is measured from the delete label alone, which is also the last label in every
		// menu.
		menuString.width=this.txtFont.stringWidth("删除邮件")+menuString.getOffsetBorderH();
		menuString.height=menuString.LINEHEIGHT*menu.length+menuString.getOffsetBorderH();
		
		// Centres the menu on the screen using the size computed just above.
		this.menuString.setProps(
				(Const.UI_RES_SCREEN_WIDTH - this.menuString.width) / 2, (Const.UI_RES_SCREEN_HEIGHT  - this.menuString.height) / 2, 0, 0);
		this.menuString.init();
		menuString.addStringArray(menu);
		menuString.setPerfectHeight4PopMenu();
		this.activeCtrl(2918, true);
		menuString.resetPos();
	}

	private void disacitveMenuString() {
		this.disactiveCtrl(2918);
	}

	/**
	 * The grid's pop box is drawn only while the menu is hidden, so the two never overlap.
	 */
	public void draw(Graphics g) {
		super.draw(g);
		if (this.menuString.isVisible() == false) {
			this.aGrid.drawPopBox(g);
		}
	}

	public void notifyEvent(byte eventType, ItemBase obj) {
		// An event from the attachment grid triggers a fetch whatever its eventType is.
		if (obj.getID() == 2916) {// attachment grid
			fetchItemAndMoney();
		}

		if (eventType == 7) {
			if (obj.getID() == 10401) {// 回复
				SendEMailScreen ses = (SendEMailScreen) CtrlManager
						.getInstance().openFile(CtrlManager.SEND_EMAIL_SCREEN);
				ses.setReceiveName(aEmailDetailModel.senderName);
			}
			if (obj.getID() == 10402) {// 保存邮件
				RequestMaker.sendMailStore(aEmailDetailModel.mailID);
				CtrlManager.getInstance().startLoading("保存此信", new short[] { 0x1046, });
				if (this.getPreviousScreen() != null) {
					EMailScreen tempSB = (EMailScreen) this
							.getPreviousScreen();
					tempSB.aMailModel.storeMail(aEmailDetailModel.mailID);
					tempSB.loadMail();
				}
			}
			if (obj.getID() == 10403) {// 删除邮件
				CtrlManager.getInstance().openConfirmPopUpBox(this, "删除邮件",
						"你确定删除此邮件");

			}
			if (obj.getID() == 10404) {// 返回
				CtrlManager.getInstance().showScreenBack();
			}
		}
		// Type 1 is passed to the menu only while it is shown. Type 3 sends the delete request
		// with no further check.
		if (eventType == 1) {
			if (menuString.isVisible()) {
				this.processMenuString();
			}
		} else if (eventType == 3) {
			RequestMaker.sendDelMail(aEmailDetailModel.mailID);
			CtrlManager.getInstance().startLoading("删除邮件",
					new short[] { 0x1042, });
		}
		// Marks the screen for redraw after every event, even one that matched no branch.
		touchDirty();
	}

	/**
	 * b becomes true only for the reply item, so the menu stays active after reply and is closed
	 * after every other choice.
	 */
	private void processMenuString() {
		String str = this.menuString.getSelString();
		boolean b = false;
		if (str.equals("回复")) {
			SendEMailScreen ses = (SendEMailScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.SEND_EMAIL_SCREEN);
			ses.setReceiveName(aEmailDetailModel.senderName);
			b = true;
		} else if (str.equals("保存邮件")) {
			RequestMaker.sendMailStore(aEmailDetailModel.mailID);
			CtrlManager.getInstance().startLoading("保存此信", new short[] { 0x1046, });
			if (this.getPreviousScreen() != null) {
				EMailScreen tempSB = (EMailScreen) this.getPreviousScreen();
				tempSB.aMailModel.storeMail(aEmailDetailModel.mailID);
				tempSB.loadMail();

			}
		} else if (str.equals("删除邮件")) {
			CtrlManager.getInstance().openConfirmPopUpBox(this, "删除邮件",
					"你确定删除此邮件");
		} else if (str.equals("提取附件")) {
			fetchItemAndMoney();

		}
		if (b == false) {
			this.disacitveMenuString();
		}
	}

	/**
	 * Registering here lets update tell this model's notifications apart by identity.
	 */
	public void setEMailTitle(MailModel model) {
		aMailModel = model;
		aMailModel.addObserver(this, false);
	}

	public void loadDetailScreen() {
		((Static) getCtrl(UID_STATIC108)).setText(aEmailDetailModel.senderName);
		((Static) getCtrl(UID_STATIC109))
				.setText(aEmailDetailModel.expiresDate);
		((Static) getCtrl(UID_STATIC110))
				.setText(aEmailDetailModel.sendMailDate);
		// Clears the item slot before the item is filled in again, so an old attachment does not
		// stay shown after a reload.
		aGrid.delGridData(0);
		aTextEx.clean();

		aTextEx.addString(aEmailDetailModel.receiveContent);

		// Resetting to "0" lets fetchItemAndMoney parse a number even when the mail carries no
		// money.
		aDigit.setText("0");
		// imgIndex is 0 for read mail and 1 for unread mail.
		this.readIcon.imgIndex = aEmailDetailModel.isRead == true ? 0 : 1;
		// Width is the title's text width plus 16 pixels of margin.
		AdvancedString ad = AdvancedString.createAdvancedString(
				aEmailDetailModel.mailName,
				txtFont.stringWidth(aEmailDetailModel.mailName) + 16);
		this.title.setAdvancedString(ad);
		if (aEmailDetailModel.money > 0) {
			this.aDigit.setText("" + aEmailDetailModel.money);
		}
		if (aEmailDetailModel.aItem != null) {
			aGrid.delGridData(0);
			AdvancedString ada = AdvancedString.createAdvancedString(
					aEmailDetailModel.aItem.itemName,
					txtFont.stringWidth(aEmailDetailModel.aItem.itemName) + 10);
			aGrid.setData(0, aEmailDetailModel.aItem.itemImageIndex, MyCanvas
					.getItemSpriteName(aEmailDetailModel.aItem.itemType),
					aEmailDetailModel.aItem.itemNum, ada, -1,
					aEmailDetailModel.aItem);
		}
	}

	/**
	 * Money is read back from the digit's text rather than from the model. The bag counts as full
	 * when count() equals size().
	 */
	private void fetchItemAndMoney() {
		int money = Integer.parseInt(aDigit.getDigitVal());
		boolean b = false;
		if (money > 0 || aEmailDetailModel.aItem != null) {
			b = true;
		} else {
			CtrlManager.getInstance().openWaittingPopUpBox("此邮件没有附件.");
		}
		if (b) {
			if (Bag.getInstance().count() == Bag.getInstance().size()) {
				CtrlManager.getInstance().openWaittingPopUpBox("背包已满");
			} else {
				RequestMaker.sendFetchMailItem(aEmailDetailModel.mailID);
				CtrlManager.getInstance().startLoading("提取邮件",
						new short[] { 0x1048, });
			}
		}
	}

	/**
	 * The branches are checked in order, so states 1 and 2 win over a mail-model notification.
	 * States 1 and 2 reload the screen, and only state 2 also marks the mail as fetched in the
	 * list.
	 */
	public void update(Object observeable) {
		if (aEmailDetailModel.mailInfoState == 1
				|| aEmailDetailModel.mailInfoState == 2) {
			loadDetailScreen();
			if (aMailModel != null) {
				if (aEmailDetailModel.mailInfoState == 2)// 提取邮件后 设置邮件为已经提取
				{
					aMailModel.changeFetchFlag(aEmailDetailModel.mailID);
					if (this.getPreviousScreen() != null) {
						EMailScreen tempSB = (EMailScreen) this
								.getPreviousScreen();
						tempSB.loadMail();
					}
				}

			}
			// Resetting the state to 0 stops a later notification from reloading the screen again.
			aEmailDetailModel.mailInfoState = 0;
			return;
		} else if (aMailModel != null && observeable == aMailModel
				&& (aMailModel.mailState & 4) != 0) {
			// Clears flag 4 before going back so the same flag cannot trigger another return.
			aMailModel.mailState &= (~4);
			CtrlManager.getInstance().showScreenBack();
		} else if (aEmailDetailModel.mailInfoState == 3) {
			aEmailDetailModel.mailInfoState = 0;
			if (this.getPreviousScreen() != null) {
				EMailScreen tempSB = (EMailScreen) this.getPreviousScreen();
				tempSB.aMailModel.removeMail(aEmailDetailModel.mailID);
				tempSB.loadMail();
				// State 3 removes the mail from the list and lowers the count. State 4 below
				// stores the mail and also lowers the count.
				tempSB.aMailModel.mailCount--;
			}
			CtrlManager.getInstance().showScreenBack();
		} else if (aEmailDetailModel.mailInfoState == 4) {
			aEmailDetailModel.mailInfoState = 0;
			if (this.getPreviousScreen() != null) {
				EMailScreen tempSB = (EMailScreen) this.getPreviousScreen();
				tempSB.aMailModel.storeMail(aEmailDetailModel.mailID);
				tempSB.loadMail();
				tempSB.aMailModel.mailCount--;
			}
			CtrlManager.getInstance().showScreenBack();
		}
	}

	/**
	 * Returns false before onInit has created the model, and otherwise returns whatever the
	 * model's own handle returns.
	 */
	public boolean handle(Packet p) {
		return aEmailDetailModel != null ? aEmailDetailModel.handle(p) : false;
	}
}
